/*
 * Binds an array of UserBO contacts to list rows, each showing the complete name and either the
 * contact's picture or a default image. Rows handed back for reuse keep a view holder in their
 * tag, so the two child views are looked up by id only when a row is first inflated.
 */
package co.com.solrenex.co.com.solrenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.com.solrenex.R;
import co.com.solrenex.co.com.solrenex.entity.UserBO;

public class ContactItemAdapter extends ArrayAdapter<UserBO> {

    Context context;
    int idItemLayout;
    /**
     * The same array given to the superclass; getView indexes it directly by position.
     */
    private UserBO[] userBOList;

    public ContactItemAdapter(Context context, int idItemLayout, UserBO[] userBOList) {
        super(context, idItemLayout, userBOList);
        this.context = context;
        this.idItemLayout = idItemLayout;
        this.userBOList = userBOList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TextContactAdapterViewHolder holder;

        if(row == null){
            // The cast needs the context passed in to be an Activity, otherwise the first
            // inflation throws ClassCastException.
            LayoutInflater inflador = ((Activity)context).getLayoutInflater();
            row = inflador.inflate(idItemLayout, parent, false);
            holder = new TextContactAdapterViewHolder();
            holder.tvContactName = row.findViewById(R.id.id_complete_name_contact_item);
            holder.ivContactPicture = row.findViewById(R.id.id_contact_profile_picture_image_view);
            row.setTag(holder);
        } else{
            holder = (TextContactAdapterViewHolder)row.getTag();
        }

        // We set the information to show in listView Item
        UserBO contactAux = userBOList[position];
        holder.tvContactName.setText(contactAux.getCompleteName());
        // Validation to show default image or not
        if(!contactAux.getBase64profilePicture().equals("null") && contactAux.getBase64profilePicture().length() > 0){
            holder.ivContactPicture.setImageBitmap(contactAux.getProfilePictureBitmap());
        } else {
            holder.ivContactPicture.setImageResource(R.drawable.default_profile_image_picture);
        }

        return row;
    }

    static class TextContactAdapterViewHolder{
        TextView tvContactName;
        ImageView ivContactPicture;
    }
}
