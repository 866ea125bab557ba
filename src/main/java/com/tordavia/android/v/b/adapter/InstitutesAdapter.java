/*
 * Backs a list view of institutes, each row showing the institute's name in upper case, its
 * location and a button that opens the phone dialer. The dial listener is attached once when a row
 * view is inflated, and it finds its institute through the position written into the button's tag
 * on every bind, so those two steps depend on each other.
 */
package com.tordavia.android.v.b.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.model.InstitutesModel;
import com.tordavia.android.v.b.utils.FontClass;

import java.util.List;

public class InstitutesAdapter extends BaseAdapter {

    private Context c;
    private List<InstitutesModel> list_institutes;
    private LayoutInflater inFlater;
    /**
     * The holder is a field, not a local, so each getView call overwrites it and it refers only to
     * the row currently being bound.
     */
    private ViewHolder holder = null;

    public InstitutesAdapter(Context c, List<InstitutesModel> list_institutes) {
        this.c = c;
        this.list_institutes = list_institutes;
        inFlater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return list_institutes.size();
    }

    @Override
    public InstitutesModel getItem(int i) {
        return list_institutes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View ConvertView = view;

        if (ConvertView == null) {
            holder = new ViewHolder();
            ConvertView = inFlater.inflate(R.layout.institutes_lv, viewGroup, false);
            holder.institute_name = ConvertView.findViewById(R.id.institute_name);
            holder.call_phone = ConvertView.findViewById(R.id.call_to_contact);
            holder.location_addres = ConvertView.findViewById(R.id.location_address);
            // ACTION_DIAL only fills the dialer with the number and the user still places the
            // call; if no app handles the intent, the exception is logged instead of ending the
            // app.
            holder.call_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // The tag is the Integer boxed from setTag(i); a view inflated for row 0 and
                    // later recycled for row 7 carries 7, so it dials row 7's number.
                    String phone = "tel:" + list_institutes.get((Integer) view.getTag()).getPhoneNumber();
                    callIntent.setData(Uri.parse(phone));
                    try {
                        c.startActivity(callIntent);
                    }catch (Exception e){
                        Log.e("logger - InstAdapter", "Cannot make phone call. Error: " + e.toString());
                    }
                }
            });
            holder.skill_adapter_relative = ConvertView.findViewById(R.id.rel_main);
            FontClass.overrideFonts(c, holder.skill_adapter_relative);
            ConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) ConvertView.getTag();
        }

        holder.institute_name.setText(list_institutes.get(i).getInstituteName().toUpperCase());
        holder.location_addres.setText(list_institutes.get(i).getLocation());
        // The dial button's listener is set once per view, so it reads the row now bound here.
        holder.call_phone.setTag(i);

        return ConvertView;
    }

    class ViewHolder {
        TextView institute_name,location_addres;
        RelativeLayout skill_adapter_relative;
        ImageView call_phone;
    }
}
