/*
 * Shows a screen where the user either scans a barcode, which opens ActivityScanBarcode, or types
 * an ID and submits it. onCreateView inflates the layout and binds the views. onActivityCreated
 * then applies the Roboto Light font and runs init, which relies on those bound views, so this
 * order must hold. A submitted entry that is not empty is shown in a short toast, and an empty one
 * puts an error on the input field. newInstance stores each fragment it creates in a static field,
 * and getInstance returns that field.
 */
package com.brinonia.myblood.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brinonia.myblood.ActivityScanBarcode;
import com.brinonia.myblood.R;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.utils.Utils;

public class FragmentAddLaboratoryID extends Fragment {

    /**
     * Holds the fragment most recently made by newInstance, and getInstance returns null until
     * newInstance has run at least once.
     */
    private static FragmentAddLaboratoryID fragmentAddLaboratoryID;

    @BindView(R.id.tvLabIdIntroTag)
    TextView tvLabIdIntroTag;

    @BindView(R.id.tvLabIdOrTag)
    TextView tvLabIdOrTag;

    @BindView(R.id.tvLabIdSubmit)
    TextView tvLabIdSubmit;

    @BindView(R.id.svLabId)
    ScrollView svLabId;

    @BindView(R.id.etLabIdEnter)
    EditText etLabIdEnter;

    public FragmentAddLaboratoryID() {
        // Required empty public constructor
    }

    public static FragmentAddLaboratoryID newInstance() {
        // The arguments bundle is always empty, so nothing is passed in through it.
        Bundle args = new Bundle();

        fragmentAddLaboratoryID = new FragmentAddLaboratoryID();
        fragmentAddLaboratoryID.setArguments(args);
        return fragmentAddLaboratoryID;
    }

    public static FragmentAddLaboratoryID getInstance() {
        return fragmentAddLaboratoryID;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_lab_id, container, false);
        // Fills the annotated view fields and hooks up the click handlers, so these fields stay
        // null until this call has run.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fonts and init run here instead of in onCreateView, once binding has put views in every
        // field they use.
        changeViewsFont();
        init();
    }

    @OnClick(R.id.mrlLabIdScanBarcode)
    void scan() {
        // Starts the scanner with startActivity rather than startActivityForResult, so no scan
        // result comes back to this fragment.
        startActivity(new Intent(getActivity(), ActivityScanBarcode.class));
    }

    @OnClick(R.id.mrlLabIdSubmit)
    void submit() {
        valitateInput();
    }

    private void changeViewsFont() {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabIdIntroTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabIdOrTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etLabIdEnter);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabIdSubmit);
    }

    private void init() {
        // Hides any soft keyboard as soon as the screen is set up.
        hideKeyBoard();

        etLabIdEnter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // hasFocus is false when the field loses focus; the keyboard is hidden only then.
                if (!hasFocus)
                    hideKeyBoard();
            }
        });
        // Posting defers the scroll until the scroll view has been laid out, because a scrollTo
        // made before layout may have no visible effect.
        svLabId.post(new Runnable() {
            @Override
            public void run() {
                svLabId.scrollTo(0, 0);
            }
        });
    }

    private void valitateInput() {
        String id = etLabIdEnter.getText().toString();
        // Text that Utils.isNullOrEmpty accepts is echoed back in a toast; any other input goes to
        // the error branch.
        if (!Utils.isNullOrEmpty(id)) {

            Toast.makeText(getActivity(), id,Toast.LENGTH_SHORT).show();

        } else {
            // Focus comes first so the field is active when its error indicator is set, which
            // leads the user straight to the empty input.
            etLabIdEnter.requestFocus();
            etLabIdEnter.setError(getResources().getString(R.string.lab_id_submit_error));
        }
    }

    private void hideKeyBoard() {
        Utils.hideSoftKeyboard(getActivity(), getView());
    }
}
