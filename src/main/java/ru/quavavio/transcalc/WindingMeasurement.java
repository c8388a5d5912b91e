/*
 * Runs an Android screen with four independent winding calculators. They cover the turns ratio
 * from two inductances, the secondary turn count from two inductances and the primary turns, the
 * mutual conversion of wire diameter, cross-section, current density and current, and wire
 * resistance with heating, where one chosen quantity is solved from the others. Every input field
 * is restored from the activity preferences in onCreate before any listener is attached; onStart
 * then runs all four calculations, and onDestroy writes the fields and the chosen mode back. Text
 * watchers call the matching calculate method with the index of the edited field, while the flags
 * programmaticUpdate and dsjiUpdating are raised during the methods' own writes so the resulting
 * text events return without recalculating. The material spinner fills resistivity and temperature
 * coefficient from two parallel tables and sets customMaterial, which decides whether
 * calculateDsrl range-checks those two cells.
 */
package ru.quavavio.transcalc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

/**
 * Suppresses the nullability inspection for the class, which covers the unchecked
 * getSupportActionBar() result used in onCreate.
 */
@SuppressWarnings("ConstantConditions")
public class WindingMeasurement extends AppCompatActivity
{
    //Значения удельных сопротивлений для известных материалов обмоток.
    private static final String[] RESISTIVITIES = {
            "",     //Отдельное значение для "произвольного" материала.
            "0.0159",
            "0.0168",
            "0.0265",
            "0.056",
            "0.0971",
            "0.106",
            "1.0"
    };

    //Значения температурных коэффициентов для известных материалов обмоток.
    private static final String[] TEMP_COEFFICIENTS = {
            "",        //Отдельное значение для "произвольного" материала.
            "0.0038",
            "0.00404",
            "0.00429",
            "0.0045",
            "0.00651",
            "0.003927",
            "0.0004"
    };

    /**
     * Output cell for the turns ratio; calculateKt writes it only when both inductances pass their
     * range check, otherwise the previous text stays.
     */
    private TextView tvWmKt;
    /**
     * Selectors of the unknown in the resistance table; D and S both select mode 1 and are checked
     * together, because diameter and cross-section are derived from each other.
     */
    RadioButton radioDsrlD;
    RadioButton radioDsrlL;
    RadioButton radioDsrlS;
    RadioButton radioDsrlT;
    RadioButton radioDsrlR;

    //Таблица: Диаметр провода, Сечение провода, Плотность тока, Ток.
    private EditText editDsjiD;
    private EditText editDsjiS;
    private EditText editDsjiJ;
    private EditText editDsjiI;

    //Таблица для расчета коэффициента трансформации.
    private EditText editKtL1;
    private EditText editKtL2;

    //Таблица для расчета обмоток.
    private EditText editNxL1;
    private EditText editNxN1;
    private EditText editNxL2;
    /**
     * Output for the secondary turn count; being a TextView with no watcher, writing it never
     * starts another calculation.
     */
    private TextView tvWmNxN2;

    //Таблица расчета сопротивления провода.
    private EditText editDsrlD;
    private EditText editDsrlL;
    private EditText editDsrlS;
    /**
     * Filled from the tables and disabled when a listed material is chosen in the spinner; typed
     * by the user when the custom entry is selected.
     */
    private EditText editDsrlRo;
    private EditText editDsrlTks;
    private EditText editDsrlT;
    private EditText editDsrlR;

    //Для корректной обработки событий EditText, которые произошли при программном изменении,
    //а не ручном вводе, используется этот флаг - признак программного изменения.
    private boolean programmaticUpdate = false;

    //Поле requiredMode сохраняет номер колонки таблицы требуемых величин.
    //Пользователь переключает режим требуемых параметров нажатием на радиокнопку.
    int requiredMode = 0;

    //Установлен, когда в Spinner материала обмотки выбран произвольный материал (нулевой пункт).
    private boolean customMaterial = true;

    //Подавляет одно срабатывание обработчика Spinner при программной установке пункта.
    private boolean spinnerSilenced = false;

    //Позволяет заглушить лишние преобразования данных в полях таблицы DsJi
    //при программном изменении EditText.
    private boolean dsjiUpdating = false;

    /**
     * Read once in onCreate to restore every field and the required mode, written back in
     * onDestroy.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winding_measurement);

        // getPreferences returns the file belonging to this activity, so these winding_ keys are
        // kept apart from other screens' preferences obtained the same way.
        preferences = getPreferences(Context.MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; its android.R.id.home click is handled in onOptionsItemSelected by
        // finishing this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvWmKt = findViewById(R.id.tv_wm_kt);
        tvWmNxN2 = findViewById(R.id.tv_wm_nx_n2);
        radioDsrlD = findViewById(R.id.radio_wm_dsrl_d);
        radioDsrlL = findViewById(R.id.radio_wm_dsrl_l);
        radioDsrlS = findViewById(R.id.radio_wm_dsrl_s);
        radioDsrlT = findViewById(R.id.radio_wm_dsrl_t);
        radioDsrlR = findViewById(R.id.radio_wm_dsrl_r);
        editDsrlD = findViewById(R.id.edit_wm_dsrl_d);
        editDsrlL = findViewById(R.id.edit_wm_dsrl_l);
        editDsrlS = findViewById(R.id.edit_wm_dsrl_s);
        editDsrlRo = findViewById(R.id.edit_wm_dsrl_ro);
        editDsrlTks = findViewById(R.id.edit_wm_dsrl_tks);
        // Both cells start in style 2, the style calculateDsrl gives them when they fail their
        // range check, before any calculation has run.
        FieldUtils.applyCellStyle(this, editDsrlRo, 2);
        FieldUtils.applyCellStyle(this, editDsrlTks, 2);
        editDsrlT = findViewById(R.id.edit_wm_dsrl_t);
        editDsrlR = findViewById(R.id.edit_wm_dsrl_r);
        editDsjiD = findViewById(R.id.edit_wm_dsji_d);
        editDsjiS = findViewById(R.id.edit_wm_dsji_s);
        editDsjiJ = findViewById(R.id.edit_wm_dsji_j);
        editDsjiI = findViewById(R.id.edit_wm_dsji_i);
        editKtL1 = findViewById(R.id.edit_wm_kt_l1);
        editKtL2 = findViewById(R.id.edit_wm_kt_l2);
        editNxL1 = findViewById(R.id.edit_wm_nx_l1);
        editNxN1 = findViewById(R.id.edit_wm_nx_n1);
        editNxL2 = findViewById(R.id.edit_wm_nx_l2);

        // Restored text is set before any TextWatcher is attached below, so none of these setText
        // calls starts a calculation; onStart performs the first pass instead.
        editDsjiD.setText(preferences.getString("winding_dsji_d", ""));
        editDsjiS.setText(preferences.getString("winding_dsji_s", ""));
        editDsjiJ.setText(preferences.getString("winding_dsji_j", ""));
        editDsjiI.setText(preferences.getString("winding_dsji_i", ""));
        editKtL1.setText(preferences.getString("winding_kt_l1", ""));
        editKtL2.setText(preferences.getString("winding_kt_l2", ""));
        editNxL1.setText(preferences.getString("winding_nx_l1", ""));
        editNxN1.setText(preferences.getString("winding_nx_n1", ""));
        editNxL2.setText(preferences.getString("winding_nx_l2", ""));
        editDsrlD.setText(preferences.getString("winding_dsrl_d", ""));
        editDsrlL.setText(preferences.getString("winding_dsrl_l", ""));
        editDsrlS.setText(preferences.getString("winding_dsrl_s", ""));
        editDsrlRo.setText(preferences.getString("winding_dsrl_ro", ""));
        editDsrlTks.setText(preferences.getString("winding_dsrl_tks", ""));
        editDsrlT.setText(preferences.getString("winding_dsrl_t", ""));
        editDsrlR.setText(preferences.getString("winding_dsrl_r", ""));

        //Используется значение по умолчанию: требуемое сопротивление обмотки.
        requiredMode = preferences.getInt("winding_dsrl_required", 7);

        //Расчет коэффициента трансформации.
        TextWatcher ktWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Shared by both inductance fields, so editing either recalculates the whole
                // ratio; no guard flag is needed because calculateKt writes only a TextView, never
                // an EditText.
                calculateKt();
            }
        };

        //Расчет числа витков.
        TextWatcher nxWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Same pattern as the ratio: one watcher for all three inputs, and the result goes
                // to a TextView, so no recursion is possible.
                calculateNx();
            }
        };

        //Расчет плотности тока и сечения провода.
        TextWatcher dsjiDWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // dsjiUpdating is true only while calculateDsji writes derived values into the
                // other cells; returning here stops those writes from starting a new calculation
                // with a different modified index.
                if(dsjiUpdating == true)
                    return;

                // The argument is the index of the edited cell: 1 diameter, 2 cross-section, 3
                // current density, 4 current.
                calculateDsji(1);
            }
        };
        TextWatcher dsjiSWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                if(dsjiUpdating == true)
                    return;

                calculateDsji(2);
            }
        };
        TextWatcher dsjiJWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                if(dsjiUpdating == true)
                    return;

                calculateDsji(3);
            }
        };
        TextWatcher dsjiIWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                if(dsjiUpdating == true)
                    return;

                calculateDsji(4);
            }
        };

        //Расчет сопротивления провода.
        //Если сейчас изменяются EditText программно, они не вызовут этот обработчик.
        TextWatcher dsrlDWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // programmaticUpdate is raised by calculateDsrl and by the spinner listener while
                // they write cells, so only edits typed by the user reach calculateDsrl.
                if(programmaticUpdate == true)
                    return;

                // Indices follow the table columns: 1 diameter, 2 length, 3 cross-section, 4
                // resistivity, 5 coefficient, 6 heating, 7 resistance. Only 1 and 3 trigger a
                // conversion inside calculateDsrl; the others just re-solve the required quantity.
                calculateDsrl(1);
            }
        };
        TextWatcher dsrlLWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                if(programmaticUpdate == true)
                    return;

                calculateDsrl(2);
            }
        };
        TextWatcher dsrlSWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                if(programmaticUpdate == true)
                    return;

                calculateDsrl(3);
            }
        };
        TextWatcher dsrlRoWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                if(programmaticUpdate == true)
                    return;

                calculateDsrl(4);
            }
        };
        TextWatcher dsrlTksWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                if(programmaticUpdate == true)
                    return;

                calculateDsrl(5);
            }
        };
        TextWatcher dsrlTWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                if(programmaticUpdate == true)
                    return;

                calculateDsrl(6);
            }
        };
        TextWatcher dsrlRWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                if(programmaticUpdate == true)
                    return;

                calculateDsrl(7);
            }
        };

        editDsrlD.addTextChangedListener(dsrlDWatcher);
        editDsrlL.addTextChangedListener(dsrlLWatcher);
        editDsrlS.addTextChangedListener(dsrlSWatcher);
        editDsrlRo.addTextChangedListener(dsrlRoWatcher);
        editDsrlTks.addTextChangedListener(dsrlTksWatcher);
        editDsrlT.addTextChangedListener(dsrlTWatcher);
        editDsrlR.addTextChangedListener(dsrlRWatcher);

        editDsjiD.addTextChangedListener(dsjiDWatcher);
        editDsjiS.addTextChangedListener(dsjiSWatcher);
        editDsjiJ.addTextChangedListener(dsjiJWatcher);
        editDsjiI.addTextChangedListener(dsjiIWatcher);

        // One watcher instance can serve several fields because its calculation reads every field
        // of its table anew on each call.
        editKtL1.addTextChangedListener(ktWatcher);
        editKtL2.addTextChangedListener(ktWatcher);
        editNxL1.addTextChangedListener(nxWatcher);
        editNxN1.addTextChangedListener(nxWatcher);
        editNxL2.addTextChangedListener(nxWatcher);

        //Один обработчик обслуживает все радиокнопки выбора искомой величины
        //и сам снимает отметку с остальных кнопок.
        CompoundButton.OnCheckedChangeListener radioListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Clears all five selectors and re-enables their cells first, so only the cells of
                // the newly chosen mode end up disabled. When the event is an uncheck,
                // requiredMode keeps its old value and only the reset and the recalculation below
                // happen. Cells leaving the required role are not restyled here; the closing
                // calculateDsrl(0) restyles every non-required cell through its range checks.
                radioDsrlD.setChecked(false);
                radioDsrlL.setChecked(false);
                radioDsrlS.setChecked(false);
                radioDsrlT.setChecked(false);
                radioDsrlR.setChecked(false);

                editDsrlD.setEnabled(true);
                editDsrlL.setEnabled(true);
                editDsrlS.setEnabled(true);
                editDsrlT.setEnabled(true);
                editDsrlR.setEnabled(true);

                //Режим выбирается нажатием по любой из радиокнопок.
                //В зависимости от радиокнопки будут использованы разные методы расчета.
                if(isChecked == true)
                {
                    // Mode 1 makes both D and S computed cells in style 4 and checks both buttons,
                    // because calculateDsrl solves the cross-section and derives the diameter from
                    // it.
                    if(buttonView == radioDsrlD || buttonView == radioDsrlS)
                    {
                        requiredMode = 1;

                        FieldUtils.applyCellStyle(getApplicationContext(), editDsrlD, 4);
                        editDsrlD.setEnabled(false);
                        radioDsrlD.setChecked(true);

                        FieldUtils.applyCellStyle(getApplicationContext(), editDsrlS, 4);
                        editDsrlS.setEnabled(false);
                        radioDsrlS.setChecked(true);
                    }
                    else if(buttonView == radioDsrlL)
                    {
                        requiredMode = 2;

                        FieldUtils.applyCellStyle(getApplicationContext(), editDsrlL, 4);
                        editDsrlL.setEnabled(false);
                        radioDsrlL.setChecked(true);
                    }
                    else if(buttonView == radioDsrlT)
                    {
                        requiredMode = 6;

                        FieldUtils.applyCellStyle(getApplicationContext(), editDsrlT, 4);
                        editDsrlT.setEnabled(false);
                        radioDsrlT.setChecked(true);
                    }
                    else if(buttonView == radioDsrlR)
                    {
                        requiredMode = 7;

                        FieldUtils.applyCellStyle(getApplicationContext(), editDsrlR, 4);
                        editDsrlR.setEnabled(false);
                        radioDsrlR.setChecked(true);
                    }
                }

                //Пересчёт с учётом нового режима вызывается вручную.
                calculateDsrl(0);
            }
        };

        radioDsrlD.setOnCheckedChangeListener(radioListener);
        radioDsrlL.setOnCheckedChangeListener(radioListener);
        radioDsrlS.setOnCheckedChangeListener(radioListener);
        radioDsrlT.setOnCheckedChangeListener(radioListener);
        radioDsrlR.setOnCheckedChangeListener(radioListener);

        //В зависимости от того, какая радиокнопка была выбрана ранее,
        //снова выбирается соответствующий режим.
        switch(requiredMode)
        {
            // Checking a button runs radioListener, which disables the matching cells and
            // recalculates; mode 1 needs only the D button since the listener checks S too. A
            // stored value outside these four cases leaves every button unchecked while
            // requiredMode keeps that value.
            case 1:     radioDsrlD.setChecked(true); break;
            case 2:     radioDsrlL.setChecked(true); break;
            case 6:     radioDsrlT.setChecked(true); break;
            case 7:     radioDsrlR.setChecked(true); break;
        }

        final Spinner spinner = findViewById(R.id.spinner_dsrl_material);

        //Подбор соответствующего пункта Spinner.
        boolean coincidenceFound = false;      //Найдено ли значение в списке.
        // The restored resistivity and coefficient are compared with each table row as parsed
        // doubles, so a value written with extra trailing zeros still matches; any pair not found
        // in the tables selects the custom entry.
        double _resistivity = FieldUtils.parseEditTextNumber(editDsrlRo);
        double _tempCoefficient = FieldUtils.parseEditTextNumber(editDsrlTks);
        if(_resistivity > 0.0 && _tempCoefficient > 0.0)
        {
            // Index 0 is the custom entry, whose table strings are empty, so the search starts at
            // 1 and never parses them.
            int i = 1;
            while(i < RESISTIVITIES.length)
            {
                if(_resistivity == Double.parseDouble(RESISTIVITIES[i])
                    && _tempCoefficient == Double.parseDouble(TEMP_COEFFICIENTS[i]))
                {
                    // spinnerSilenced is not raised on this path, so when the listener first
                    // reports this row it treats it as a choice: it fills both cells from the
                    // tables, disables them and clears customMaterial.
                    spinner.setSelection(i);
                    coincidenceFound = true;
                    break;
                }

                ++i;
            }
        }

        //Если совпадение не найдено, выбирается произвольный материал.
        if(coincidenceFound == false)
        {
            spinnerSilenced = true;     //Без такого флага установка пункта вызовет лишний вызов событий
            spinner.setSelection(0);    //и расчет Dsrl.
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // One call made after spinnerSilenced was raised is swallowed and only lowers the
            // flag; every other call applies the chosen row and then recalculates the resistance
            // table with calculateDsrl(0).
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                //Срабатывание после программной установки пункта пропускается один раз.
                if(spinnerSilenced == false)
                {
                    // position indexes RESISTIVITIES and TEMP_COEFFICIENTS directly, so both
                    // arrays must keep the same order and length as each other.
                    if(position != 0)   //Выбран определённый материал из списка.
                    {
                        // The non-editable background plus style 4 give these cells the same
                        // computed look as the required cells disabled by radioListener.
                        editDsrlRo.setBackgroundResource(R.drawable.table_non_editable_item);
                        editDsrlTks.setBackgroundResource(R.drawable.table_non_editable_item);
                        FieldUtils.applyCellStyle(getApplicationContext(), editDsrlRo, 4);
                        FieldUtils.applyCellStyle(getApplicationContext(), editDsrlTks, 4);

                        editDsrlRo.setEnabled(false);
                        editDsrlTks.setEnabled(false);

                        //Значения ставятся программно, обработчики полей их не пересчитывают.
                        programmaticUpdate = true;

                        // Without programmaticUpdate these setText calls would each run
                        // calculateDsrl with index 4 or 5 while customMaterial still holds the
                        // previous choice.
                        editDsrlRo.setText(RESISTIVITIES[position]);
                        editDsrlTks.setText(TEMP_COEFFICIENTS[position]);

                        programmaticUpdate = false;

                        // With customMaterial false, calculateDsrl counts both cells as valid
                        // without checking their range.
                        customMaterial = false;
                    }
                    else    //Выбран произвольный материал.
                    {
                        //Ручной ввод удельного сопротивления и температурного коэффициента провода.
                        editDsrlRo.setEnabled(true);
                        editDsrlTks.setEnabled(true);

                        programmaticUpdate = true;

                        // The cells are emptied while programmaticUpdate is up, so no
                        // recalculation runs with the previous material's flag. The single
                        // recalculation at the end of the listener runs after customMaterial is
                        // set.
                        editDsrlRo.setText("");
                        editDsrlTks.setText("");

                        programmaticUpdate = false;
                        customMaterial = true;
                    }

                    //Событие TextChanged не сработало, значит расчёт придется вызвать вручную.
                    calculateDsrl(0);
                }
                else
                    spinnerSilenced = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {}
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the menu whose up, about, help and exit items are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // Every field is saved as raw text, including computed cells and the spinner-filled
        // resistivity and coefficient. The spinner position itself is not stored; onCreate
        // recovers it by matching these two values against the tables.
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("winding_kt_l1", editKtL1.getText().toString());
        editor.putString("winding_kt_l2", editKtL2.getText().toString());
        editor.putString("winding_nx_l1", editNxL1.getText().toString());
        editor.putString("winding_nx_n1", editNxN1.getText().toString());
        editor.putString("winding_nx_l2", editNxL2.getText().toString());
        editor.putString("winding_dsji_d", editDsjiD.getText().toString());
        editor.putString("winding_dsji_s", editDsjiS.getText().toString());
        editor.putString("winding_dsji_j", editDsjiJ.getText().toString());
        editor.putString("winding_dsji_i", editDsjiI.getText().toString());
        editor.putString("winding_dsrl_d", editDsrlD.getText().toString());
        editor.putString("winding_dsrl_l", editDsrlL.getText().toString());
        editor.putString("winding_dsrl_s", editDsrlS.getText().toString());
        editor.putString("winding_dsrl_ro", editDsrlRo.getText().toString());
        editor.putString("winding_dsrl_tks", editDsrlTks.getText().toString());
        editor.putString("winding_dsrl_t", editDsrlT.getText().toString());
        editor.putString("winding_dsrl_r", editDsrlR.getText().toString());

        editor.putInt("winding_dsrl_required", requiredMode);
        // commit writes synchronously, so the values are stored before the activity is torn down.
        editor.commit();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;

        // Each handled branch breaks out of the switch, and the superclass result is returned for
        // every item.
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_item_about:
                // The help topic is set through HelpViewer.setTopic before the activity is
                // started; 0 goes with the about item and 1 with the help item.
                HelpViewer.setTopic(0);
                intent = new Intent(this, HelpViewer.class);
                startActivity(intent);
                break;
            case R.id.menu_item_help:
                HelpViewer.setTopic(1);
                intent = new Intent(this, HelpViewer.class);
                startActivity(intent);
                break;
            case R.id.menu_item_exit:
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity.
                ActivityCompat.finishAffinity(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs all calculations on every start, including the first one after onCreate, because
        // the restored text was set before the watchers existed. calculateDsji and calculateDsrl
        // get 0, which validates and re-solves without converting any edited cell.
        calculateKt();
        calculateNx();
        calculateDsji(0);
        calculateDsrl(0);
    }

    //Расчёт коэффициента трансформации по индуктивностям обмоток.
    private void calculateKt()
    {
        // Both inductances must lie in [1e-6, 1000]; each cell gets style 1 or 2 on its own, and
        // any failure skips the output, leaving tvWmKt with its previous text.
        double buffKtL1 = FieldUtils.parseEditTextNumber(editKtL1);
        double buffKtL2 = FieldUtils.parseEditTextNumber(editKtL2);
        boolean fail = false;       //Универсальный флаг успешности вычислений.

        if(buffKtL1 >= 1.0e-6 && buffKtL1 <= 1000.0)
            FieldUtils.applyCellStyle(this, editKtL1, 1);
        else
        {
            FieldUtils.applyCellStyle(this, editKtL1, 2);
            fail = true;
        }

        if(buffKtL2 >= 1.0e-6 && buffKtL2 <= 1000.0)
            FieldUtils.applyCellStyle(this, editKtL2, 1);
        else
        {
            FieldUtils.applyCellStyle(this, editKtL2, 2);
            fail = true;
        }

        if(fail == false)
        {
            // Ratio is the square root of L1 / L2. For example, L1 = 4 and L2 = 1 give sqrt(4) =
            // 2, which then passes through roundToStep with step argument 10. The lower bound on
            // L2 rules out division by zero.
            double answer = Math.sqrt(buffKtL1 / buffKtL2);
            answer = FieldUtils.roundToStep(answer, 10.0);
            tvWmKt.setText(String.valueOf(answer));
        }
    }

    //Расчёт числа витков.
    private void calculateNx()
    {
        double buffNxL1 = FieldUtils.parseEditTextNumber(editNxL1);
        double buffNxL2 = FieldUtils.parseEditTextNumber(editNxL2);
        double buffNxN1 = FieldUtils.parseEditTextNumber(editNxN1);
        boolean fail = false;

        if(buffNxL1 >= 1.0e-6 && buffNxL1 <= 1000.0)
            FieldUtils.applyCellStyle(this, editNxL1, 1);
        else
        {
            FieldUtils.applyCellStyle(this, editNxL1, 2);
            fail = true;
        }

        if(buffNxL2 >= 1.0e-6 && buffNxL2 <= 1000.0)
            FieldUtils.applyCellStyle(this, editNxL2, 1);
        else
        {
            FieldUtils.applyCellStyle(this, editNxL2, 2);
            fail = true;
        }

        // Turn count has its own range, 1 to 1e6, unlike the inductance range used above.
        if(buffNxN1 >= 1.0 && buffNxN1 <= 1.0e6)
            FieldUtils.applyCellStyle(this, editNxN1, 1);
        else
        {
            FieldUtils.applyCellStyle(this, editNxN1, 2);
            fail = true;
        }

        if(fail == false)   //Если не возникло никаких ошибок.
        {
            // N2 = sqrt(L2 * N1^2 / L1), rounded to the nearest whole turn by Math.round. For
            // example, L1 = 4, L2 = 1 and N1 = 100 give sqrt(1 * 10000 / 4) = sqrt(2500) = 50.
            long answer  = Math.round(Math.sqrt(buffNxL2 * buffNxN1 * buffNxN1 / buffNxL1));
            tvWmNxN2.setText(String.valueOf(answer));
        }
    }

    //Взаимный пересчёт диаметра, сечения провода, плотности тока и тока.
    //Параметр modified - номер изменённого поля, 0 - только проверка полей.
    private void calculateDsji(int modified)
    {
        // Each of the four values is checked for 0 < x <= 1e6; a failing value is forced to 0, and
        // the branches below use 0 as "not given".
        double iD = FieldUtils.parseEditTextNumber(editDsjiD);    //Диаметр провода.
        double iS = FieldUtils.parseEditTextNumber(editDsjiS);    //Сечение провода.
        double iI = FieldUtils.parseEditTextNumber(editDsjiI);    //Ток.
        double iJ = FieldUtils.parseEditTextNumber(editDsjiJ);    //Плотность тока.

        //Проверка входных данных. Неверное значение заменяется нулём.

        if(iD > 0.0 && iD <= 1.0e6)
        {
            FieldUtils.applyCellStyle(this, editDsjiD, 1);
        }
        else
        {
            FieldUtils.applyCellStyle(this, editDsjiD, 2);
            iD = 0.0;
        }

        if(iS > 0.0 && iS <= 1.0e6)
        {
            FieldUtils.applyCellStyle(this, editDsjiS, 1);
        }
        else
        {
            FieldUtils.applyCellStyle(this, editDsjiS, 2);
            iS = 0.0;
        }

        if(iJ > 0.0 && iJ <= 1.0e6)
        {
            FieldUtils.applyCellStyle(this, editDsjiJ, 1);
        }
        else
        {
            FieldUtils.applyCellStyle(this, editDsjiJ, 2);
            iJ = 0.0;
        }

        if(iI > 0.0 && iI <= 1.0e6)
        {
            FieldUtils.applyCellStyle(this, editDsjiI, 1);
        }
        else
        {
            FieldUtils.applyCellStyle(this, editDsjiI, 2);
            iI = 0.0;
        }

        // Raised after validation and before any setText, so the cell writes below return early in
        // the dsji watchers. Every branch leaves the switch with break, not return, so the flag is
        // always lowered at the end.
        dsjiUpdating = true;

        //В зависимости от изменённого поля пересчитываются остальные.
        switch(modified)
        {
            case 1: //Изменен диаметр провода.
                if(iD != 0.0)
                {
                    // S = pi * D^2 / 4 with pi taken as 3.1416: D = 1 gives 0.7854 before
                    // roundToStep. A known J takes priority and gives I = S * J, so J = 2 yields
                    // about 1.57; only without J is J recomputed from a known I.
                    iS = 3.1416 * iD * iD / 4.0;
                    iS = FieldUtils.roundToStep(iS, 100.0);
                    editDsjiS.setText(String.valueOf(iS));
                    FieldUtils.applyCellStyle(this, editDsjiS, 1);

                    if(iJ != 0.0)
                    {
                        iI = iS * iJ;
                        iI = FieldUtils.roundToStep(iI, 100.0);
                        editDsjiI.setText(String.valueOf(iI));
                        FieldUtils.applyCellStyle(this, editDsjiI, 1);
                    }
                    else if(iI != 0.0)
                    {
                        iJ = iI / iS;
                        iJ = FieldUtils.roundToStep(iJ, 100.0);
                        editDsjiJ.setText(String.valueOf(iJ));
                        FieldUtils.applyCellStyle(this, editDsjiJ, 1);
                    }
                }
                else
                {
                    editDsjiS.setText("");
                    FieldUtils.applyCellStyle(this, editDsjiS, 2);

                    editDsjiI.setText("");
                    FieldUtils.applyCellStyle(this, editDsjiI, 2);
                }
                break;
            case 2: //Сечение провода.
                if(iS != 0.0)
                {
                    //Сечение круга, отсюда S -> D.
                    iD = Math.sqrt(1.2732 * iS);
                    // 1.2732 is about 4 / 3.1416, undoing the area formula of case 1: S = 0.7854
                    // gives sqrt(1.2732 * 0.7854), about 1.0.
                    iD = FieldUtils.roundToStep(iD, 100.0);
                    editDsjiD.setText(String.valueOf(iD));
                    FieldUtils.applyCellStyle(this, editDsjiD, 1);

                    if(iJ != 0.0)
                    {
                        iI = iJ * iS;
                        iI = FieldUtils.roundToStep(iI, 100.0);
                        editDsjiI.setText(String.valueOf(iI));
                        FieldUtils.applyCellStyle(this, editDsjiI, 1);
                    }
                    else if(iI != 0.0)
                    {
                        iJ = iI / iS;
                        iJ = FieldUtils.roundToStep(iJ, 100.0);
                        editDsjiJ.setText(String.valueOf(iJ));
                        FieldUtils.applyCellStyle(this, editDsjiJ, 1);
                    }
                }
                else
                {
                    editDsjiD.setText("");
                    FieldUtils.applyCellStyle(this, editDsjiD, 2);

                    editDsjiI.setText("");
                    FieldUtils.applyCellStyle(this, editDsjiI, 2);
                }
                break;
            case 3: //Плотность тока.
                //Если указано сечение, считается ток.
                //Если был указан ток, далее считаются сечение и диаметр провода.
                if(iJ == 0.0)
                {
                    editDsjiI.setText("");
                    FieldUtils.applyCellStyle(this, editDsjiI, 2);
                    break;
                }

                boolean currentGiven = iI != 0.0;

                if(iS != 0.0)
                {
                    iI = iS * iJ;
                    iI = FieldUtils.roundToStep(iI, 100.0);
                    editDsjiI.setText(String.valueOf(iI));
                    FieldUtils.applyCellStyle(this, editDsjiI, 1);
                }

                if(currentGiven)
                {
                    iS = iI / iJ;
                    iS = FieldUtils.roundToStep(iS, 100.0);
                    editDsjiS.setText(String.valueOf(iS));
                    FieldUtils.applyCellStyle(this, editDsjiS, 1);

                    //Сечение круга, отсюда S -> D.
                    iD = Math.sqrt(1.2732 * iS);
                    iD = FieldUtils.roundToStep(iD, 100.0);
                    editDsjiD.setText(String.valueOf(iD));
                    FieldUtils.applyCellStyle(this, editDsjiD, 1);
                }
                break;
            case 4:     //Ток. Далее - в сечение провода, затем - в диаметр.
                // Zero current clears D and S; a missing J leaves them untouched, since I / J
                // needs a non-zero J.
                if(iI == 0.0)
                {
                    editDsjiD.setText("");
                    FieldUtils.applyCellStyle(this, editDsjiD, 2);
                    editDsjiS.setText("");
                    FieldUtils.applyCellStyle(this, editDsjiS, 2);
                    break;
                }

                if(iJ == 0.0)
                    break;

                // S = I / J: I = 3 and J = 2 give 1.5, and then D = sqrt(1.2732 * 1.5), about
                // 1.38, each passed through roundToStep.
                iS = iI / iJ;
                iS = FieldUtils.roundToStep(iS, 100.0);
                editDsjiS.setText(String.valueOf(iS));
                FieldUtils.applyCellStyle(this, editDsjiS, 1);

                //Сечение круга, отсюда S -> D.
                iD = Math.sqrt(1.2732 * iS);
                iD = FieldUtils.roundToStep(iD, 100.0);
                editDsjiD.setText(String.valueOf(iD));
                FieldUtils.applyCellStyle(this, editDsjiD, 1);
                break;
        }

        dsjiUpdating = false;
    }

    //Расчёт сопротивления провода с учётом нагрева.
    //Параметр modified - номер изменённого поля, 0 - только пересчёт искомой величины.
    private void calculateDsrl(int modified)
    {
        // Each cell except the required ones is range-checked and restyled, while the required
        // cells keep the style 4 set by radioListener. A validity flag stays 0 both for a required
        // cell and for a failing one, and the solver below needs all five of its inputs at 1.
        double rlD = FieldUtils.parseEditTextNumber(editDsrlD);      //Диаметр провода.
        double rlL = FieldUtils.parseEditTextNumber(editDsrlL);      //Длина провода.
        double rlS = FieldUtils.parseEditTextNumber(editDsrlS);      //Сечение провода.
        double rlRo = FieldUtils.parseEditTextNumber(editDsrlRo);    //Удельное сопротивление.
        double rlTks = FieldUtils.parseEditTextNumber(editDsrlTks);  //Температурный коэффициент сопротивления.
        double rlT = FieldUtils.parseEditTextNumber(editDsrlT);        //Нагрев.
        double rlR = FieldUtils.parseEditTextNumber(editDsrlR);      //Сопротивление.

        //Проверяются все поля, кроме искомых.

        int rlDValid = 0, rlSValid = 0, rlLValid = 0, rlRoValid = 0, rlTksValid = 0;
        int rlTValid = 0, rlRValid = 0;

        // Mode 1 checks neither D nor S, since both are outputs; in the other modes both are
        // checked even though the conversion below may overwrite one of them.
        if(requiredMode != 1)
        {
            if(rlD > 0.0 && rlD <= 1.0e6)
            {
                FieldUtils.applyCellStyle(this, editDsrlD, 1);
                rlDValid = 1;
            }
            else
                FieldUtils.applyCellStyle(this, editDsrlD, 2);

            if(rlS > 0.0 && rlS <= 1.0e6)
            {
                FieldUtils.applyCellStyle(this, editDsrlS, 1);
                rlSValid = 1;
            }
            else
                FieldUtils.applyCellStyle(this, editDsrlS, 2);
        }

        if(requiredMode != 2)
        {
            if(rlL > 0.0 && rlL <= 1.0e6)
            {
                FieldUtils.applyCellStyle(this, editDsrlL, 1);
                rlLValid = 1;
            }
            else
                FieldUtils.applyCellStyle(this, editDsrlL, 2);
        }

        // Listed material: the two cells hold table values and count as valid without a check.
        // Custom material: both must lie in (0, 1].
        if(customMaterial == true)
        {
            if(rlRo > 0.0 && rlRo <= 1.0 && customMaterial == true)
            {
                FieldUtils.applyCellStyle(this, editDsrlRo, 1);
                rlRoValid = 1;
            }
            else
                FieldUtils.applyCellStyle(this, editDsrlRo, 2);
        }
        else
            rlRoValid = 1;  //Если материал не произвольный, значение проверять не нужно.

        if(customMaterial == true)
        {
            if(rlTks > 0.0 && rlTks <= 1.0)
            {
                FieldUtils.applyCellStyle(this, editDsrlTks, 1);
                rlTksValid = 1;
            }
            else
                FieldUtils.applyCellStyle(this, editDsrlTks, 2);
        }
        else
            rlTksValid = 1;

        // Heating accepts (0, 500]. The formulas use rlT - 20, so an rlT below 20 makes the
        // resistance factor smaller than 1.
        if(requiredMode != 6)
        {
            if(rlT > 0.0 && rlT <= 500.0)
            {
                FieldUtils.applyCellStyle(this, editDsrlT, 1);
                rlTValid = 1;
            }
            else
                FieldUtils.applyCellStyle(this, editDsrlT, 2);
        }

        if(requiredMode != 7)
        {
            if(rlR > 0.0 && rlR <= 1.0e6)
            {
                FieldUtils.applyCellStyle(this, editDsrlR, 1);
                rlRValid = 1;
            }
            else
                FieldUtils.applyCellStyle(this, editDsrlR, 2);
        }

        //Дальнейшие изменения полей программные, обработчики их игнорируют.
        programmaticUpdate = true;

        // Only an edit of D (1) or S (3) needs a conversion, keeping the pair consistent before
        // solving; any other index goes straight to the solver.
        switch (modified)
        {
            case 1:     //Изменен диаметр.
                if(rlDValid != 0)
                {
                    // Uses the same area formula as calculateDsji. rlSValid is updated here so the
                    // solver below works with the fresh S.
                    rlS = 3.1416 * rlD * rlD / 4.0;
                    rlS = FieldUtils.roundToStep(rlS, 100.0);
                    editDsrlS.setText(String.valueOf(rlS));
                    FieldUtils.applyCellStyle(this, editDsrlS, 1);
                    rlSValid = 1;
                }
                else
                {
                    editDsrlS.setText("");
                    FieldUtils.applyCellStyle(this, editDsrlS, 2);
                    rlSValid = 0;
                }
                break;
            case 3:     //Изменено сечение провода.
                if(rlSValid != 0)
                {
                    //S -> D.
                    rlD = Math.sqrt(1.2732 * rlS);
                    rlD = FieldUtils.roundToStep(rlD, 100.0);
                    editDsrlD.setText(String.valueOf(rlD));
                    FieldUtils.applyCellStyle(this, editDsrlD, 1);
                }
                else
                {
                    editDsrlD.setText("");
                    FieldUtils.applyCellStyle(this, editDsrlD, 2);
                }
                break;
        }

        switch(requiredMode)
        {
            case 1:     //Если неизвестны диаметр и сечение провода.
                // Solves for cross-section: S = ro * L * (tks * (T - 20) + 1) / R, then D from S.
                // S is written unrounded while D goes through roundToStep.
                if(rlLValid != 0 && rlRoValid != 0 && rlTksValid != 0 && rlTValid != 0 && rlRValid != 0)
                {
                    // Example: ro = 0.0168, L = 10, tks = 0.00404, T = 70 and R = 0.4039 give the
                    // factor 1 + 0.00404 * 50 = 1.202 and S = 0.0168 * 10 * 1.202 / 0.4039, about
                    // 0.5.
                    rlS = rlRo * rlL * (rlTks * (rlT - 20.0) + 1.0) / rlR;
                    rlD = Math.sqrt(1.2732 * rlS);
                    rlD = FieldUtils.roundToStep(rlD, 100.0);

                    editDsrlS.setText(String.valueOf(rlS));
                    editDsrlD.setText(String.valueOf(rlD));
                }
                else
                {
                    // Any missing input empties both outputs instead of leaving a result computed
                    // from older values.
                    editDsrlD.setText("");
                    editDsrlS.setText("");
                }
                break;
            case 2:     //Если неизвестна длина провода.
                if(rlSValid != 0 && rlRoValid != 0 && rlTksValid != 0 && rlTValid != 0 && rlRValid != 0)
                {
                    // Length inverts the same relation: L = R * S / (ro * factor). With R =
                    // 0.4039, S = 0.5, ro = 0.0168 and factor 1.202, L is about 10.
                    rlL = rlR * rlS / (rlRo * (rlTks * (rlT - 20.0) + 1.0));
                    editDsrlL.setText(String.valueOf(rlL));
                }
                else
                    editDsrlL.setText("");
                break;
            case 6:     //Если неизвестен нагрев провода.
                if(rlSValid != 0 && rlRoValid != 0 && rlTksValid != 0 && rlLValid != 0 && rlRValid != 0)
                {
                    // Solves R * S / (ro * L) = 1 + tks * (T - 20) for T. With the numbers above,
                    // the left side is 1.2021, giving (0.2021 + 0.0808) / 0.00404, about 70.
                    rlT = (rlR * rlS / (rlRo * rlL) - 1.0 + rlTks * 20.0) / rlTks;
                    editDsrlT.setText(String.valueOf(rlT));
                }
                else
                    editDsrlT.setText("");
                break;
            case 7:     //Если неизвестно активное сопротивление.
                if(rlSValid != 0 && rlRoValid != 0 && rlTksValid != 0 && rlLValid != 0 && rlTValid != 0)
                {
                    // Resistance grows linearly with heating: ro = 0.0168, L = 10 and S = 0.5 give
                    // 0.336 at T = 20, and 0.336 * 1.202, about 0.404, at T = 70 with tks =
                    // 0.00404.
                    rlR = rlRo * rlL * (rlTks * (rlT - 20.0) + 1.0) / rlS;
                    editDsrlR.setText(String.valueOf(rlR));
                }
                else
                    editDsrlR.setText("");
                break;
        }

        // Lowered only after all writes, so the watchers stay silent for every cell changed in
        // this call. A requiredMode outside 1, 2, 6 and 7 solves nothing.
        programmaticUpdate = false;
    }
}
