/*
 * Lets the user pick a security question from a resource array and type an answer, both prefilled
 * from TinyDB keys "question_id" and "answer". The question index is saved the moment the
 * selection changes, and the answer is saved only through save. When "NEW" is set, skip and save
 * both clear it and open Navigation; otherwise save just closes the screen.
 */
package com.mivitra.securephoto.vault;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;

public class SecurityQuestion extends BaseActivity{
    Spinner dropdown;
    @BindView(R.id.answer)
    EditText answer;
    @BindView(R.id.skip)
    TextView skip;
    TinyDB tinyDB;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_security_question);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.teal_A700));
        }

        // The spinner is looked up by hand because it is not a bound field.
        dropdown = findViewById(R.id.questions);
        tinyDB=new TinyDB(this);

        // Skip appears only during first-time setup; otherwise the layout's own visibility
        // applies.
        if(tinyDB.getBoolean("NEW"))
        {
            skip.setVisibility(View.VISIBLE);
        }

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tinyDB.putBoolean("NEW",false);
                startActivity(new Intent(SecurityQuestion.this,Navigation.class));
                finish();
            }
        });



     ArrayAdapter<CharSequence> adapter=   ArrayAdapter.createFromResource(this, R.array.questions,R.layout.spinner_item);
        dropdown.setAdapter(adapter);

        dropdown.setSelection(tinyDB.getInt("question_id"));
        answer.setText(tinyDB.getString("answer"));
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Saved at once, so leaving without pressing save still keeps the chosen question.
                tinyDB.putInt("question_id",position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @OnClick(R.id.btn_save)
    void save()
    {

          // Lowercased but not trimmed: "Blue" is stored as "blue", and a lone space is not empty,
          // so it passes the check below.
          String ans=  answer.getText().toString().toLowerCase();
        if(!ans.isEmpty()) {
            tinyDB.putString("answer", ans);
            ToastUtils.showShort("Saved Successfully");

            if (tinyDB.getBoolean("NEW")) {
                tinyDB.putBoolean("NEW", false);


                Intent intent = new Intent(SecurityQuestion.this, Navigation.class);
                startActivity(intent);
                finish();


            }
            else
            finish();
        }
        else
        answer.setError("Must not be empty");


    }


}
