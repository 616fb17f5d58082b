package com.fennotro.textmodule;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torrolin.logomaker.R;

/**
 * Text screen: the user types the text and picks its alignment. Done returns every extra it was
 * started with (position, size, font, colours, shadow, background, rotation) plus "text",
 * "gravity" ("L", "C" or "R") and "field_two". Empty text, the back button or Back return
 * RESULT_CANCELED.
 */
public class TextActivity extends AppCompatActivity {

    private EditText editText;
    private TextView alignLeftButton, alignCenterButton, alignRightButton;
    private String gravity = "C";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_editor);
        editText = findViewById(R.id.edit_text);
        alignLeftButton = findViewById(R.id.btn_align_left);
        alignCenterButton = findViewById(R.id.btn_align_center);
        alignRightButton = findViewById(R.id.btn_align_right);

        // A text being edited comes back with its own text and alignment.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            editText.setText(extras.getString("text", ""));
            gravity = extras.getString("gravity", "C");
        }
        editText.setSelection(editText.getText().length());
        showGravity();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_text_back:
                finish();
                break;
            case R.id.btn_text_done:
                String text = editText.getText().toString();
                if (text.trim().length() == 0) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    // putExtras keeps each value's type, which the editor reads back exactly.
                    if (getIntent().getExtras() != null)
                        data.putExtras(getIntent().getExtras());
                    data.putExtra("text", text);
                    data.putExtra("gravity", gravity);
                    data.putExtra("field_two", "");
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
            case R.id.btn_align_left:
                gravity = "L";
                showGravity();
                break;
            case R.id.btn_align_center:
                gravity = "C";
                showGravity();
                break;
            case R.id.btn_align_right:
                gravity = "R";
                showGravity();
                break;
        }
    }

    /**
     * Aligns the typed text as it will be drawn and highlights the chosen button.
     */
    private void showGravity() {
        int selected = ContextCompat.getColor(this, R.color.colorSelected);
        alignLeftButton.setBackgroundColor("L".equals(gravity) ? selected : Color.TRANSPARENT);
        alignCenterButton.setBackgroundColor("L".equals(gravity) || "R".equals(gravity) ? Color.TRANSPARENT : selected);
        alignRightButton.setBackgroundColor("R".equals(gravity) ? selected : Color.TRANSPARENT);
        if ("L".equals(gravity))
            editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        else if ("R".equals(gravity))
            editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        else
            editText.setGravity(Gravity.CENTER);
    }
}
