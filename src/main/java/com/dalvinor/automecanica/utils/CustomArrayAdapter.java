package com.dalvinor.automecanica.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dalvinor.automecanica.R;

import java.util.List;

/**
 * Spinner adapter whose item 0 is the hint ("Seleccione ...", "Marca", ...): in the open list the
 * hint is grey and the choices black, as the screens colour the closed spinner.
 */
public class CustomArrayAdapter extends ArrayAdapter<String> {

    public CustomArrayAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
    }

    public CustomArrayAdapter(@NonNull Context context, int resource, @NonNull String[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(position == 0
                    ? ContextCompat.getColor(getContext(), R.color.gray)
                    : Color.BLACK);
        }
        return view;
    }
}
