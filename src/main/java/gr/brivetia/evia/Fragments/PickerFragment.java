/*
 * Shows a bottom sheet with a title and a single-choice radio list, and reports the chosen index
 * to a listener. Callers set the title, the choices, an optional preselected position and the
 * listener before calling show, because onCreateView reads those fields when it builds the view.
 * Each radio button's id is its index plus 100, and checking a button reports the index at once;
 * there is no separate confirm step, so the caller dismisses the sheet.
 */
package gr.brivetia.evia.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import gr.brivetia.evia.R;

import java.util.ArrayList;

public class PickerFragment extends BottomSheetDialogFragment {

    String titleText;
    /**
     * -1 means no choice is preselected.
     */
    int position = -1;
    OnEventListener onEventListener;

    TextView textViewPickerTitle;

    //VIEWS
    RadioGroup radioGroupPicker;
    LinearLayout constraintParent;

    CoordinatorLayout coordinator;

    /**
     * Built by setRadioButtons before any view exists, then added to the group in onCreateView.
     */
    RadioButton[] rb;

    public interface OnEventListener{
        void onConfirm(int position);
    }

    public PickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_picker, container, false);
        radioGroupPicker = v.findViewById(R.id.radioGroupPicker);
        constraintParent = v.findViewById(R.id.constraintParent);
        coordinator = v.findViewById(R.id.coordinator);
        textViewPickerTitle = v.findViewById(R.id.textViewPickerTitle);
        textViewPickerTitle.setText(titleText);

        // A sheet the system recreates (e.g. on rotation) was never given its choices or
        // listener, which only the original instance holds, so it closes.
        if (rb == null) {
            dismiss();
            return v;
        }

        // Adding a button to the group gives it a parent, so each sheet needs its own
        // setRadioButtons call.
        for(int i=0;i<rb.length; i++)
            radioGroupPicker.addView(rb[i]);

        // The preselected button is checked before the listener is attached, so the preselection
        // does not fire onConfirm.
        if(position != -1)
            rb[position].setChecked(true);

        setUpListeners();

        return v;
    }

    private void setUpListeners()
    {
        radioGroupPicker.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Undoes the +100 id offset. For example, id 102 gives position 2.
                onEventListener.onConfirm(checkedId-100);
            }
        });
    }

    /**
     * Reads rb, so it must be called after setRadioButtons. The first button whose text matches
     * wins; with no match, position keeps its old value.
     */
    public void setPositionFromString(String title) {
        boolean found = false;
        for(int i=0; i<rb.length && !found; i++)
        {
            if(rb[i].getText().toString().equals(title)) {
                position = i;
                found = true;
            }
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.titleText = title;
    }

    public void setRadioButtons(ArrayList<String> choices, Context context) {
        rb = new RadioButton[choices.size()];
        // add elements dynamically
        for(int i=0;i<choices.size();i++)
        {
            rb[i] = new RadioButton(context);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 8, 0, 8);
            rb[i].setLayoutParams(params);
            rb[i].setText(choices.get(i));
            // The id is the index plus 100, which the change listener subtracts again. The margins
            // above are in pixels.
            rb[i].setId(i+100);
        }
    }

    public void setOnEventListener(OnEventListener onEventListener){
        this.onEventListener = onEventListener;
    }
}
