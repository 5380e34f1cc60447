package co.com.solrenex.util;

/**
 * Sign language screens: the same duties as the written Spanish ones.
 */
public interface IGeneralInterfaceSign extends IGeneralInterface {
}
