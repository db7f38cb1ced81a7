/*
 * Recovers a forgotten PIN through the saved security question. It shows the question chosen
 * during setup, compares the typed answer with the stored one, and on a match sets IS_FORGOT and
 * replaces itself with PinSetup.
 */
package com.mivitra.securephoto.vault;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class ForgotPin extends BaseActivity {
    String[] questions;
    TinyDB tinyDB;
    @BindView(R.id.answer)
    EditText answer;
    @BindView(R.id.question)
    TextView question;


    @OnClick(R.id.btn_save)
    void save() {
        // Only the typed text is lowercased, so a stored answer containing capitals can never
        // match.
        String answerStr = answer.getText().toString().toLowerCase();
        if (!answerStr.isEmpty()) {
            if (answerStr.equals(tinyDB.getString(Constants.ANSWER))) {
                // Sets IS_FORGOT before PinSetup opens, so the new PIN is set as a recovery rather
                // than a first setup.
                tinyDB.putBoolean(Constants.IS_FORGOT, true);
                startActivity(new Intent(ForgotPin.this, PinSetup.class));
                ForgotPin.this.finish();
            } else {
                answer.setError("Incorrect answer");
            }
        } else {
            answer.setError("Must not be empty");

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the layout before super.onCreate, because BaseActivity.onCreate looks up the banner
        // views in it.
        setContentView(R.layout.activity_forgot_pin);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.teal_A700));
        }
        tinyDB = new TinyDB(ForgotPin.this);
        questions = getResources().getStringArray(R.array.questions);

        // The stored question index must be a valid index into the questions array, or this line
        // throws.
        question.setText(questions[tinyDB.getInt(Constants.QUESTION_ID)]);

    }
}
