/*
 * Turns user fields into a UserBO and delegates registration, lookup by credentials and update to
 * a new UserDAO on each call, keeping no state between calls.
 */
package co.com.solrenex.co.com.solrenex.controller;

import co.com.solrenex.co.com.solrenex.dao.UserDAO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;

public class UserController {

    public UserController() {
    }

    public boolean insertUser(String completeName,
                              String uniqueUsername,
                              String userPassword){

        UserBO userBO = new UserBO();
        userBO.setCompleteName( completeName );
        userBO.setUniqueUsername( uniqueUsername );
        userBO.setPassword( userPassword );
        UserDAO userDao = new UserDAO();
        return userDao.insertUser( userBO );
    }

    /**
     * Returns whatever UserDAO yields for this pair; no check is done here.
     */
    public UserBO getUserByUsernameAndPassword(String username,
                                               String password){
        UserDAO userDao = new UserDAO();

        return userDao.getUserByUsernameAndPassword(username, password);
    }


    /**
     * Unlike insertUser, the id is set on the UserBO so the DAO knows which user to change, and
     * all four values go into the object, so the DAO receives a full record rather than only the
     * changed fields.
     */
    public boolean updateUser(int idUser,
                              String completeName,
                              String uniqueUsername,
                              String userPassword){
        UserBO userBO = new UserBO();
        userBO.setId( idUser );
        userBO.setCompleteName( completeName );
        userBO.setUniqueUsername( uniqueUsername );
        userBO.setPassword( userPassword );
        UserDAO userDAO =   new UserDAO();
        return userDAO.updateUser(userBO);
    }
}
