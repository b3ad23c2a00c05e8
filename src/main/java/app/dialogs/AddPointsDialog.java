/*
 * Bottom-sheet dialog that asks for a number of points, shows the available balance and the total
 * deduction, and reports the entered value to the hosting context. newInstance packs the per-user
 * amount, balance and extra user count into arguments, onCreate reads them back into fields, and
 * onCreateView builds the view through initComponents. While a balance is known, an input filter
 * caps the field at it and a text watcher recomputes the deduction and switches between the error
 * text and the Done button. Tapping Done dismisses the sheet and hands the parsed number to
 * AddPointsListener.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.StyleIds;
import app.res.ViewIds;

import com.cybenex.util.Utilities;

public class AddPointsDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    public LinearLayout deductionLayout, availableLayout;
    public TextView tvDeduction, tvAvailable, errorText;
    public Button btnDone;
    /**
     * Default per-user amount; it seeds the text field and, together with extraUsers, the first
     * deduction.
     */
    public long pointsToAdd;
    /**
     * A totalPoints of -1 hides the balance rows and skips the filter and watcher; an extraUsers
     * of 0 deducts the entered amount once, otherwise the amount is multiplied by it.
     */
    public int extraUsers, totalPoints;
    public EditText edtPoints;
    public AddPointsListener addPointsListener;

    /**
     * Values go through fragment arguments, which Android restores when it recreates the fragment.
     * The keys must match those read in onCreate.
     */
    public static AddPointsDialog newInstance(long pointsToAdd, int totalPoints, int extraUsers) {
        AddPointsDialog fragment = new AddPointsDialog();
        Bundle args = new Bundle();
        args.putLong("added_points", pointsToAdd);
        args.putInt("extra_number_of_users", extraUsers);
        args.putInt("totalPoints", totalPoints);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement AddPointsListener the cast throws, the exception is
        // logged and the listener stays null, so submitEnteredPoints reports nothing.
        try {
            addPointsListener = (AddPointsListener) context;
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, StyleIds.DialogStyle);
        // Without arguments every field stays 0, and a balance of 0 is still checked because only
        // -1 disables the checks.
        if (getArguments() != null) {
            pointsToAdd = getArguments().getLong("added_points");
            extraUsers = getArguments().getInt("extra_number_of_users");
            totalPoints = getArguments().getInt("totalPoints");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutIds.add_points_dialog, container, false);
        initComponents(rootView);

        return rootView;
    }

    /**
     * Shows exactly one of the error text and the Done button, so Done is hidden while the amount
     * is over the balance.
     */
    public final void updateErrorVisibility(boolean isVisible) {
        if (isVisible) {
            errorText.setVisibility(View.VISIBLE);
            btnDone.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.GONE);
            btnDone.setVisibility(View.VISIBLE);
        }
    }

    public final void initComponents(View mView) {
        TextView tvPointsMsgLbl = mView.findViewById(ViewIds.mTxtPointsMessageLabel);
        errorText = mView.findViewById(ViewIds.mTxtErrorMessage);
        deductionLayout = mView.findViewById(ViewIds.llDeduction);
        availableLayout = mView.findViewById(ViewIds.llAvailable);
        tvDeduction = mView.findViewById(ViewIds.tvDeduction);
        tvAvailable = mView.findViewById(ViewIds.tvAvailable);
        btnDone = mView.findViewById(ViewIds.btnDone);
        edtPoints = mView.findViewById(ViewIds.edtEnterPoints);

        long requestedPoints = 0;
        // The initial amount is checked before any typing. For pointsToAdd 50 and extraUsers 3 the
        // deduction is 150, which against a balance of 120 shows the error and hides Done.
        if (totalPoints != -1) {
            tvAvailable.setText(": " + totalPoints);
            // With no extra users the deduction equals the amount itself, so the deduction row is
            // hidden.
            if (extraUsers == 0) {
                requestedPoints = pointsToAdd;
                deductionLayout.setVisibility(View.GONE);
            } else {
                requestedPoints = pointsToAdd * extraUsers;
                deductionLayout.setVisibility(View.VISIBLE);
                tvDeduction.setText(": " + requestedPoints);
            }

            if (requestedPoints > totalPoints) {
                updateErrorVisibility(true);
            } else {
                updateErrorVisibility(false);
            }
        } else {
            // Balance -1: both summary rows are hidden and Done keeps its layout visibility.
            deductionLayout.setVisibility(View.GONE);
            availableLayout.setVisibility(View.GONE);
        }

        // Prefill with the default amount and move the cursor to the end so typing appends.
        edtPoints.setText("" + pointsToAdd);
        edtPoints.setSelection(edtPoints.getText().toString().length());

        if (totalPoints != -1) {
            // The filter caps the per-user amount at the balance. With extra users the multiplied
            // total can still exceed it, and the watcher below catches that case.
            edtPoints.setFilters((new InputFilter[]{
                    new RangeInputFilter(0, totalPoints)
            }));

            edtPoints.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // A parse failure is caught below and leaves the views as they were.
                        if (!TextUtils.isEmpty(s)) {
                            int pointsEntered = Integer.parseInt(s.toString());
                            // Each edit recomputes the deduction. Typing 40 with 3 extra users
                            // shows 120 and compares it with the balance.
                            if (extraUsers != 0) {
                                int finalPoints = pointsEntered * extraUsers;
                                if (finalPoints > totalPoints) {
                                    updateErrorVisibility(true);
                                } else {
                                    updateErrorVisibility(false);
                                }

                                deductionLayout.setVisibility(View.VISIBLE);
                                tvDeduction.setText(String.valueOf(finalPoints));
                            } else {
                                if (pointsEntered > totalPoints) {
                                    updateErrorVisibility(true);
                                } else {
                                    updateErrorVisibility(false);
                                }
                            }
                        } else {
                            // An empty field hides the deduction row and Done, so nothing can be
                            // submitted until a number is typed. The error text keeps whatever
                            // state it already had.
                            deductionLayout.setVisibility(View.GONE);

                            btnDone.setVisibility(View.GONE);

                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Dismisses first, then reports. The field still holds the EditText, so its text can be
        // read after dismissal.
        btnDone.setOnClickListener(v -> {
            dismiss();
            submitEnteredPoints();
        });
    }

    /**
     * Trims the text and parses it as a long. An empty field reports 0, and a parse failure is
     * logged without calling the listener.
     */
    public final void submitEnteredPoints() {
        try {
            if (!TextUtils.isEmpty(edtPoints.getText().toString().trim())) {
                long pointsEnteredBySender = Long.parseLong(edtPoints.getText().toString().trim());
                if (addPointsListener != null)
                    addPointsListener.onPointsSubmitted(pointsEnteredBySender);
            } else {
                if (addPointsListener != null) addPointsListener.onPointsSubmitted(0);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Allows an edit only when the whole text it would produce parses as an int between min and
     * max.
     */
    public class RangeInputFilter implements InputFilter {
        public int min, max;

        public RangeInputFilter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Returning null keeps the edit as typed, and returning "" drops the inserted characters.
         * For a deletion the source is already empty, so "" still lets it through, and this is how
         * the field can be cleared.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Remove the part of the current text that is being replaced
                String newVal = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
                // Insert the new text at the edit position
                newVal = newVal.substring(0, dstart) + source.toString() + newVal.substring(dstart, newVal.length());
                // Example with max 100: with "10" in the field, typing "5" at the end gives "105",
                // which is rejected; typing "0" gives "100", which is accepted.
                int input = Integer.parseInt(newVal);
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

        /**
         * True when c lies between a and b inclusive, whichever of the two is larger.
         */
        public final boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * The hosting Context implements this; see onAttach.
     */
    public interface AddPointsListener {
        void onPointsSubmitted(long entredPointsByUser);
    }

}
