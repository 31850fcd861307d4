/*
 * Feeds ProfileDetails items to a Spinner. The closed spinner uses ArrayAdapter's own view from
 * simple_spinner_item, which shows each item's toString. The open list draws each row from
 * multiline_spinner_dropdown_item with the profile name in text1.
 */
package scm.android.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

import scm.android.activity.R;
import scm.android.dto.ProfileDetails;

public class MySpinnerAdapter extends ArrayAdapter<ProfileDetails> implements SpinnerAdapter {

    List<ProfileDetails> listOfProfiles;
    Context context;

    List<String> specialResultValuesOfAnalyte;

    public MySpinnerAdapter(Context context, List<ProfileDetails> listOfProfiles) {

        super(context, R.layout.simple_spinner_item,  listOfProfiles);
          this.context = context;
          this.listOfProfiles = listOfProfiles;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call and convertView is not reused; with a null parent
        // the root's layout parameters from the XML are not applied.
        View row = inflater.inflate(R.layout.multiline_spinner_dropdown_item, null);

        TextView txtView   = (TextView) row.findViewById(android.R.id.text1);

        txtView.setText(listOfProfiles.get(position).getProfileName());

        return row;
    }
}
