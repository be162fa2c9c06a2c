package com.gardatix.pinpoint.library.tokenAutoComplete;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.gardatix.pinpoint.model.APIRoom;

/**
 * A text field that suggests rooms as the user types and tells its listener which one was picked.
 */
public class GardatixCompletionView extends AppCompatAutoCompleteTextView {

    public interface GardatixCompletionListener {
        void onItemSelected(APIRoom room);
    }

    private GardatixCompletionListener mCompletionListener;

    public GardatixCompletionView(Context context) {
        this(context, null);
    }

    public GardatixCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (mCompletionListener != null && item instanceof APIRoom) {
                mCompletionListener.onItemSelected((APIRoom) item);
            }
        });
    }

    public void setCompletionListener(GardatixCompletionListener listener) {
        mCompletionListener = listener;
    }

    /** Shows the room's name in the field once it is picked. */
    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        return selectedItem instanceof APIRoom ? ((APIRoom) selectedItem).getRoomName() : super.convertSelectionToString(selectedItem);
    }
}
