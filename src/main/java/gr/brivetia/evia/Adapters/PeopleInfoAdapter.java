/*
 * Binds a list of PersonRequest entries to rows of three editable fields (first name, last name,
 * passport id) under a 1-based row number. Every edit is written straight back into the matching
 * entry. The adapter holds the caller's list rather than a copy, so the caller's PersonRequest
 * objects change as the user types. After editing, isPassengerInfoValid checks that every field is
 * filled and getPeopleDetails hands the entries back.
 */
package gr.brivetia.evia.Adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import gr.brivetia.evia.Models.PersonRequest;
import gr.brivetia.evia.R;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class PeopleInfoAdapter extends RecyclerView.Adapter<PeopleInfoAdapter.ViewHolder> {

    ArrayList<PersonRequest> peopleDetails;

    /**
     * A null list becomes an empty one, so getItemCount and isPassengerInfoValid never see null; a
     * non-null list is kept by reference.
     */
    public PeopleInfoAdapter(ArrayList<PersonRequest> peopleDetails) {
        if (peopleDetails == null) this.peopleDetails = new ArrayList<>();
        else this.peopleDetails = peopleDetails;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewPerson;
        EditText editTextFirstName, editTextLastName, editTextId;

        ViewHolder(View itemView) {
            super(itemView);
            textViewPerson = itemView.findViewById(R.id.textViewPerson);
            editTextFirstName = itemView.findViewById(R.id.editTextFirstName);
            editTextLastName = itemView.findViewById(R.id.editTextLastName);
            editTextId = itemView.findViewById(R.id.editTextId);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_people_info,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // New TextWatchers are added on every bind and never removed, so holders are kept out of
        // recycling; a reused holder would otherwise carry watchers that write into another
        // position's entry.
        holder.setIsRecyclable(false);

        holder.textViewPerson.setText(String.valueOf(position + 1));
        // The fields are filled before the watchers below are attached, so these setText calls
        // don't write back into the entry.
        holder.editTextFirstName.setText(peopleDetails.get(position).getFirstName());
        holder.editTextLastName.setText(peopleDetails.get(position).getLastName());
        holder.editTextId.setText(peopleDetails.get(position).getPassportId());

        holder.editTextFirstName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The position is read when the text changes rather than captured at bind time, so
                // the edit lands on the holder's current entry.
                peopleDetails.get(holder.getAdapterPosition()).setFirstName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        holder.editTextLastName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                peopleDetails.get(holder.getAdapterPosition()).setLastName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        holder.editTextId.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                peopleDetails.get(holder.getAdapterPosition()).setPassportId(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return peopleDetails.size();
    }

    /**
     * Collects the entries that have any empty field and checks that none remain; an empty list
     * counts as valid. Example: two entries where the second has an empty passport id gives a
     * one-element list, so the result is false.
     */
    public boolean isPassengerInfoValid() {
        return peopleDetails.stream()
                .filter(request -> request.getFirstName().isEmpty() ||
                        request.getLastName().isEmpty() ||
                        request.getPassportId().isEmpty())
                .collect(Collectors.toList())
                .size() == 0;
    }

    public ArrayList<PersonRequest> getPeopleDetails() {
        // Returns a new list holding the same PersonRequest objects, so adding or removing items
        // in it doesn't touch the adapter's list but editing an entry does.
        return new ArrayList<>(peopleDetails);
    }


}
