/*
 * Represents one header row in a list. It keeps a string resource id, inflates the header layout
 * only when no recycled view is passed, and shows that text, or blank text for zero. The id is
 * parcelled as a single int, which CREATOR reads back through the Parcel constructor.
 */
package com.lansarex.free.view.list_view_with_headers;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lansarex.free.R;

public class PBHeader implements PBListViewItem {

    private int header;

  public PBHeader(int header){
      super();
      this.header = header;
  }

    @Override
    public int getViewType() {
        // The ordinal of the header row type is the view type, so the adapter can recycle header
        // views separately.
        return PBListAdapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header_list_view, null);
        }
        TextView headerText = (TextView) convertView.findViewById(R.id.txt_header);
        // Zero is not a valid resource id, so an empty string is shown instead.
        if(header!=0) {
            headerText.setText(header);
        } else {
            headerText.setText("");
        }
        return convertView;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(header);
    }


    public static final Parcelable.Creator<PBHeader> CREATOR = new Parcelable.Creator<PBHeader>() {
        public PBHeader createFromParcel(Parcel in) {
            return new PBHeader(in);
        }

        public PBHeader[] newArray(int size) {
            return new PBHeader[size];
        }
    };

    public PBHeader(Parcel in) {
        header = in.readInt();
    }
}
