/*
 * Shows a contact form with name, email, message, a reason chosen from a string-array resource,
 * and an optional screenshot from the gallery. The upload button starts an image picker through
 * the fragment. The fragment's onActivityResult receives the chosen image and passes it to the
 * form's ImageView. Submitting only shows the entered values in a toast.
 */
package net.alsazo.whois.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.alsazo.whois.R;

public class ContactFragment extends Fragment {

    /**
     * Tags the picker request so onActivityResult can recognise its result.
     */
    private static final int GALLERY_REQUEST_CODE = 1;

    private ContactForm mContactForm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A new form is built for each view, replacing any previous one and its click listeners.
        mContactForm = new ContactForm(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are dropped here, without reaching super.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == GALLERY_REQUEST_CODE){
                Uri uri = data.getData();
                // Shows the picked image's URI as a toast before displaying the image.
                Toast.makeText(getContext(), data.getData().toString(), Toast.LENGTH_SHORT).show();
                mContactForm.setImage(uri);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Inner, not static, so it can use the fragment's getContext and startActivityForResult.
     */
    protected class ContactForm {
        EditText txtName;
        EditText txtEmail;
        EditText txtMessage;
        Spinner spinReason;

        Button btnSubmit;
        Button btnUpload;

        ImageView imageView;

        public ContactForm(View view){
            txtName = view.findViewById(R.id.contact_name);
            txtEmail = view.findViewById(R.id.contact_email);
            txtMessage = view.findViewById(R.id.contact_message);

            spinReason = view.findViewById(R.id.contact_reason);

            btnSubmit = view.findViewById(R.id.contact_submit);
            btnUpload = view.findViewById(R.id.btn_upload);

            imageView = view.findViewById(R.id.img_screenshot);

            // Reasons come from the report_reasons array, shown with the platform's stock spinner
            // layouts.
            ArrayAdapter<CharSequence> reasonsSpinAdapter = ArrayAdapter.createFromResource(getContext(), R.array.report_reasons, android.R.layout.simple_spinner_item);
            reasonsSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinReason.setAdapter(reasonsSpinAdapter);

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptFormSubmission();
                }
            });

            btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectImage();
                }
            });
        }

        public void setImage(Uri imageUri){
            imageView.setImageURI(imageUri);
        }

        /**
         * Passing null to setImageURI clears the displayed image.
         */
        public void clearImage(){
            imageView.setImageURI(null);
        }

        protected void selectImage(){
            Intent getImageIntent = new Intent(Intent.ACTION_PICK);
            getImageIntent.setType("image/*");
            getImageIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/jpeg", "image/png"});

            // Started from the fragment, so the result returns to this fragment's onActivityResult
            // with the matching request code.
            startActivityForResult(getImageIntent, GALLERY_REQUEST_CODE);
        }

        /**
         * Reads the three fields and the selected reason and shows them in a short toast; nothing
         * is stored or sent.
         */
        protected void attemptFormSubmission(){
            String name, email, message;

            name = txtName.getText().toString();
            email = txtEmail.getText().toString();
            message = txtMessage.getText().toString();

            String toast = "Form submitted by "+name+" / "+email+"\n" +
                            "Reason: "+spinReason.getSelectedItem().toString()+"\n\n" +
                            message;

            Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
        }

    }

}
