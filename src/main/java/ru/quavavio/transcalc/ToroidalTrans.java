/*
 * Sizes a transformer on a toroidal core from its dimensions, its magnetic and fill parameters and
 * up to five secondary windings, and keeps the inputs between sessions. Every watched field sends
 * afterTextChanged into recalculate. recalculate parses and range-checks the core inputs, derives
 * the core and window areas, the core's power and the volts per turn, then fills each winding row
 * and the load and fill summaries, or calls resetResults on any bad core input. Index 0 of each
 * per-winding array is the primary, whose current is computed from the secondaries' load, and
 * indices 1 to 5 are secondaries. The numeric fields that recalculate leaves behind are read by
 * copyReport for a clipboard report and by onDestroy for the preferences that onCreate restores,
 * while a profile string set through setPendingProfile is applied on the next onResume.
 */
package ru.quavavio.transcalc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The activity is its own TextWatcher, so one listener instance serves every watched field; of the
 * three callbacks only afterTextChanged does any work.
 */
public class ToroidalTrans extends AppCompatActivity implements TextWatcher {
    /**
     * Core inputs. editKpd is typed in percent and scaled by 0.01 in recalculate; editD2 must be
     * smaller than editD1 and also sets the window area.
     */
    private EditText editFreq;
    private EditText editCoreBm;
    private EditText editD1;
    private EditText editD2;
    private EditText editH;
    private EditText editJ;
    private EditText editKpd;
    private EditText editKs;
    private EditText editKcu;
    /**
     * Core result cells: resultScore shows power, resultUturn shows uw, and resultQcore and
     * resultQwin show the two areas, all written by recalculate.
     */
    private TextView resultScore;
    private TextView resultUturn;
    private TextView resultQcore;
    private TextView resultQwin;
    /**
     * Summary rows: the actual totals, the limits they are checked against (power and kcu), and an
     * ok or error note, with the actual value colored to match the note.
     */
    private TextView loadActual;
    private TextView loadMax;
    private TextView loadNote;
    private TextView fillingActual;
    private TextView fillingMax;
    private TextView fillingNote;
    /**
     * Per-winding input arrays with six entries each, filled in onCreate. currentInputs[0] is
     * written by recalculate rather than typed, so it gets no listener and is not saved to
     * preferences.
     */
    EditText[] voltageInputs;
    EditText[] currentInputs;
    EditText[] dselInputs;
    /**
     * Per-winding output cells: apparent power, turns, minimum wire cross-section and diameter,
     * fill contribution kzap, and turn ratio kt; recalculate writes kt only for indices 1 to 5.
     */
    TextView[] apparentTexts;
    TextView[] turnsTexts;
    TextView[] qMinTexts;
    TextView[] dMinTexts;
    TextView[] kzapTexts;
    TextView[] ktTexts;
    /**
     * Labels on the core drawing; recalculate copies the raw D1, D2 and H text into them even when
     * the values are rejected.
     */
    private TextView imageD1Label;
    private TextView imageD2Label;
    private TextView imageHLabel;
    /**
     * Parsed core inputs from the last recalculate. kpd is held as a fraction, so an entry of 90.0
     * becomes 0.9.
     */
    double frequency;
    double coreBm;
    double coreD1;
    double coreD2;
    double coreH;
    double wireCurrentDensity;
    double kcu;
    double ks;
    double kpd;
    /**
     * Rounded results of the last valid recalculate, or 0 after resetResults; copyReport and the
     * summary checks read them.
     */
    protected double qWin;
    protected double power;
    protected double uw;
    double qCore;
    /**
     * loadSummary totals the secondaries' apparent power in VA; fillingSummary adds every accepted
     * kzap, including the primary's.
     */
    double loadSummary;
    double fillingSummary;
    /**
     * Preferences private to this activity, keyed by short names such as "freq" and "u0"; written
     * in onDestroy and read in onCreate.
     */
    private SharedPreferences prefs;
    /**
     * Kept as a field so the reset button's listener can show the same configured builder each
     * time it is tapped.
     */
    protected AlertDialog.Builder resetDialog;

    /**
     * Puts the placeholder text into every result cell and zeroes the results that copyReport
     * reads. recalculate calls it when any core input is out of range.
     */
    private void resetResults() {
        // The chained assignment zeroes all six values, so copyReport run after a rejected input
        // prints zeros and shows no warning, since every comparison becomes 0 < 0.
        qCore = qWin = power = uw = loadSummary = fillingSummary = 0.0;
        resultScore.setText(R.string.default_result);
        resultUturn.setText(R.string.default_result);
        resultQcore.setText(R.string.default_result);
        resultQwin.setText(R.string.default_result);
        // The primary current is an output cell, so it is reset here along with the computed
        // values.
        currentInputs[0].setText(R.string.default_result);
        for (int i = 0; i < 6; i++) {
            apparentTexts[i].setText(R.string.default_result);
            turnsTexts[i].setText(R.string.default_result);
            qMinTexts[i].setText(R.string.default_result);
            dMinTexts[i].setText(R.string.default_result);
            kzapTexts[i].setText(R.string.default_result);
            ktTexts[i].setText(R.string.default_result);
        }
        loadActual.setText(R.string.default_result);
        loadMax.setText(R.string.default_result);
        loadNote.setText(R.string.table_summary_err);
        fillingActual.setText(R.string.default_result);
        fillingMax.setText(R.string.default_result);
        fillingNote.setText(R.string.table_summary_err);
    }

    /**
     * Builds a plain-text report of the core inputs, the core results, each winding block whose
     * fill cell holds a value, the two totals and any warnings, then puts it on the clipboard. It
     * reads the numeric fields from the last recalculate and the displayed cell text, and computes
     * nothing on its own.
     */
    private void copyReport() {
        Resources res = this.getApplicationContext().getResources();
        // The header names the calculator and opens the input section; every later line follows
        // the pattern label, ": ", value, optional unit, newline.
        StringBuilder report = new StringBuilder(res.getString(R.string.label_toroidal_trans)
                + "\n\n" + res.getString(R.string.input_core) + ":\n");
        report.append(res.getString(R.string.freq));
        report.append(": ");
        // append(double) writes the Double.toString form, so a frequency of 50 appears as 50.0 and
        // values with many digits are printed in full.
        report.append(frequency);
        report.append(' ');
        report.append(res.getString(R.string.hz));
        report.append('\n');
        report.append(res.getString(R.string.bm));
        report.append(": ");
        report.append(coreBm);
        report.append(' ');
        report.append(res.getString(R.string.tesla));
        report.append('\n');
        report.append(res.getString(R.string.d1));
        report.append(": ");
        report.append(coreD1);
        report.append(' ');
        report.append(res.getString(R.string.mm));
        report.append('\n');
        report.append(res.getString(R.string.d2));
        report.append(": ");
        report.append(coreD2);
        report.append(' ');
        report.append(res.getString(R.string.mm));
        report.append('\n');
        report.append(res.getString(R.string.h));
        report.append(": ");
        report.append(coreH);
        report.append(' ');
        report.append(res.getString(R.string.mm));
        report.append('\n');
        report.append(res.getString(R.string.wire_j));
        report.append(": ");
        report.append(wireCurrentDensity);
        report.append(' ');
        report.append(res.getString(R.string.amp_mm_2));
        report.append('\n');
        report.append(res.getString(R.string.fill_cu));
        report.append(": ");
        report.append(kcu);
        report.append('\n');
        report.append(res.getString(R.string.fill_steel));
        report.append(": ");
        report.append(ks);
        report.append('\n');
        report.append(res.getString(R.string.kpd));
        report.append(": ");
        // kpd is stored as a fraction, so it is multiplied back to percent: 0.9 is printed as
        // 90.0.
        report.append(kpd * 100.0);
        report.append(' ');
        report.append(res.getString(R.string.percent));
        report.append("\n\n");
        // The result section uses the values already rounded by recalculate, not fresh
        // calculations.
        report.append(res.getString(R.string.result_core));
        report.append(":\n");
        report.append(res.getString(R.string.qcore));
        report.append(": ");
        report.append(qCore);
        report.append(' ');
        report.append(res.getString(R.string.mm_2));
        report.append('\n');
        report.append(res.getString(R.string.qwin));
        report.append(": ");
        report.append(qWin);
        report.append(' ');
        report.append(res.getString(R.string.mm_2));
        report.append('\n');
        report.append(res.getString(R.string.p));
        report.append(": ");
        report.append(power);
        report.append(' ');
        report.append(res.getString(R.string.va));
        report.append('\n');
        report.append(res.getString(R.string.uw));
        report.append(": ");
        report.append(uw);
        report.append(' ');
        report.append(res.getString(R.string.v_per_turn));
        report.append('\n');
        // A winding block is written only when the first character of its kzap cell is not '-'. A
        // computed kzap is a positive number formatted with "%.3f", so it never starts with '-'.
        // The primary block has no kt line because recalculate does not fill ktTexts[0].
        if ('-' != kzapTexts[0].getText().charAt(0)) {
            report.append('\n');
            report.append(res.getString(R.string.table_w1_portrait));
            report.append(":\n");
            report.append(res.getString(R.string.header_u_report));
            report.append(": ");
            // Winding values are copied as the shown text, so inputs appear as the user typed them
            // and outputs keep recalculate's two- or three-decimal formatting.
            report.append(voltageInputs[0].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.v));
            report.append('\n');
            report.append(res.getString(R.string.header_i_report));
            report.append(": ");
            report.append(currentInputs[0].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.amp));
            report.append('\n');
            report.append(res.getString(R.string.header_s_report));
            report.append(": ");
            report.append(apparentTexts[0].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.va));
            report.append('\n');
            report.append(res.getString(R.string.header_n_report));
            report.append(": ");
            report.append(turnsTexts[0].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.turns));
            report.append('\n');
            report.append(res.getString(R.string.header_qmin_report));
            report.append(": ");
            report.append(qMinTexts[0].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm_2));
            report.append('\n');
            report.append(res.getString(R.string.header_dmin_report));
            report.append(": ");
            report.append(dMinTexts[0].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm));
            report.append('\n');
            report.append(res.getString(R.string.header_dsel_report));
            report.append(": ");
            report.append(dselInputs[0].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm));
            report.append('\n');
            report.append(res.getString(R.string.header_kzap_report));
            report.append(": ");
            report.append(kzapTexts[0].getText().toString());
            report.append('\n');
        }
        // The secondary blocks match the primary block, but add the turn ratio kt after the turn
        // count.
        if ('-' != kzapTexts[1].getText().charAt(0)) {
            report.append('\n');
            report.append(res.getString(R.string.table_w21_portrait));
            report.append(":\n");
            report.append(res.getString(R.string.header_u_report));
            report.append(": ");
            report.append(voltageInputs[1].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.v));
            report.append('\n');
            report.append(res.getString(R.string.header_i_report));
            report.append(": ");
            report.append(currentInputs[1].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.amp));
            report.append('\n');
            report.append(res.getString(R.string.header_s_report));
            report.append(": ");
            report.append(apparentTexts[1].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.va));
            report.append('\n');
            report.append(res.getString(R.string.header_n_report));
            report.append(": ");
            report.append(turnsTexts[1].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.turns));
            report.append('\n');
            // kt is the primary turns divided by this winding's turns, as recalculate formats it.
            report.append(res.getString(R.string.header_kt_report));
            report.append(": ");
            report.append(ktTexts[1].getText().toString());
            report.append('\n');
            report.append(res.getString(R.string.header_qmin_report));
            report.append(": ");
            report.append(qMinTexts[1].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm_2));
            report.append('\n');
            report.append(res.getString(R.string.header_dmin_report));
            report.append(": ");
            report.append(dMinTexts[1].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm));
            report.append('\n');
            report.append(res.getString(R.string.header_dsel_report));
            report.append(": ");
            report.append(dselInputs[1].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm));
            report.append('\n');
            report.append(res.getString(R.string.header_kzap_report));
            report.append(": ");
            report.append(kzapTexts[1].getText().toString());
            report.append('\n');
        }
        if ('-' != kzapTexts[2].getText().charAt(0)) {
            report.append('\n');
            report.append(res.getString(R.string.table_w22_portrait));
            report.append(":\n");
            report.append(res.getString(R.string.header_u_report));
            report.append(": ");
            report.append(voltageInputs[2].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.v));
            report.append('\n');
            report.append(res.getString(R.string.header_i_report));
            report.append(": ");
            report.append(currentInputs[2].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.amp));
            report.append('\n');
            report.append(res.getString(R.string.header_s_report));
            report.append(": ");
            report.append(apparentTexts[2].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.va));
            report.append('\n');
            report.append(res.getString(R.string.header_n_report));
            report.append(": ");
            report.append(turnsTexts[2].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.turns));
            report.append('\n');
            report.append(res.getString(R.string.header_kt_report));
            report.append(": ");
            report.append(ktTexts[2].getText().toString());
            report.append('\n');
            report.append(res.getString(R.string.header_qmin_report));
            report.append(": ");
            report.append(qMinTexts[2].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm_2));
            report.append('\n');
            report.append(res.getString(R.string.header_dmin_report));
            report.append(": ");
            report.append(dMinTexts[2].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm));
            report.append('\n');
            report.append(res.getString(R.string.header_dsel_report));
            report.append(": ");
            report.append(dselInputs[2].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm));
            report.append('\n');
            report.append(res.getString(R.string.header_kzap_report));
            report.append(": ");
            report.append(kzapTexts[2].getText().toString());
            report.append('\n');
        }
        if ('-' != kzapTexts[3].getText().charAt(0)) {
            report.append('\n');
            report.append(res.getString(R.string.table_w23_portrait));
            report.append(":\n");
            report.append(res.getString(R.string.header_u_report));
            report.append(": ");
            report.append(voltageInputs[3].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.v));
            report.append('\n');
            report.append(res.getString(R.string.header_i_report));
            report.append(": ");
            report.append(currentInputs[3].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.amp));
            report.append('\n');
            report.append(res.getString(R.string.header_s_report));
            report.append(": ");
            report.append(apparentTexts[3].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.va));
            report.append('\n');
            report.append(res.getString(R.string.header_n_report));
            report.append(": ");
            report.append(turnsTexts[3].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.turns));
            report.append('\n');
            report.append(res.getString(R.string.header_kt_report));
            report.append(": ");
            report.append(ktTexts[3].getText().toString());
            report.append('\n');
            report.append(res.getString(R.string.header_qmin_report));
            report.append(": ");
            report.append(qMinTexts[3].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm_2));
            report.append('\n');
            report.append(res.getString(R.string.header_dmin_report));
            report.append(": ");
            report.append(dMinTexts[3].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm));
            report.append('\n');
            report.append(res.getString(R.string.header_dsel_report));
            report.append(": ");
            report.append(dselInputs[3].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm));
            report.append('\n');
            report.append(res.getString(R.string.header_kzap_report));
            report.append(": ");
            report.append(kzapTexts[3].getText().toString());
            report.append('\n');
        }
        if ('-' != kzapTexts[4].getText().charAt(0)) {
            report.append('\n');
            report.append(res.getString(R.string.table_w24_portrait));
            report.append(":\n");
            report.append(res.getString(R.string.header_u_report));
            report.append(": ");
            report.append(voltageInputs[4].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.v));
            report.append('\n');
            report.append(res.getString(R.string.header_i_report));
            report.append(": ");
            report.append(currentInputs[4].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.amp));
            report.append('\n');
            report.append(res.getString(R.string.header_s_report));
            report.append(": ");
            report.append(apparentTexts[4].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.va));
            report.append('\n');
            report.append(res.getString(R.string.header_n_report));
            report.append(": ");
            report.append(turnsTexts[4].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.turns));
            report.append('\n');
            report.append(res.getString(R.string.header_kt_report));
            report.append(": ");
            report.append(ktTexts[4].getText().toString());
            report.append('\n');
            report.append(res.getString(R.string.header_qmin_report));
            report.append(": ");
            report.append(qMinTexts[4].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm_2));
            report.append('\n');
            report.append(res.getString(R.string.header_dmin_report));
            report.append(": ");
            report.append(dMinTexts[4].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm));
            report.append('\n');
            report.append(res.getString(R.string.header_dsel_report));
            report.append(": ");
            report.append(dselInputs[4].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm));
            report.append('\n');
            report.append(res.getString(R.string.header_kzap_report));
            report.append(": ");
            report.append(kzapTexts[4].getText().toString());
            report.append('\n');
        }
        if ('-' != kzapTexts[5].getText().charAt(0)) {
            report.append('\n');
            report.append(res.getString(R.string.table_w25_portrait));
            report.append(":\n");
            report.append(res.getString(R.string.header_u_report));
            report.append(": ");
            report.append(voltageInputs[5].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.v));
            report.append('\n');
            report.append(res.getString(R.string.header_i_report));
            report.append(": ");
            report.append(currentInputs[5].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.amp));
            report.append('\n');
            report.append(res.getString(R.string.header_s_report));
            report.append(": ");
            report.append(apparentTexts[5].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.va));
            report.append('\n');
            report.append(res.getString(R.string.header_n_report));
            report.append(": ");
            report.append(turnsTexts[5].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.turns));
            report.append('\n');
            report.append(res.getString(R.string.header_kt_report));
            report.append(": ");
            report.append(ktTexts[5].getText().toString());
            report.append('\n');
            report.append(res.getString(R.string.header_qmin_report));
            report.append(": ");
            report.append(qMinTexts[5].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm_2));
            report.append('\n');
            report.append(res.getString(R.string.header_dmin_report));
            report.append(": ");
            report.append(dMinTexts[5].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm));
            report.append('\n');
            report.append(res.getString(R.string.header_dsel_report));
            report.append(": ");
            report.append(dselInputs[5].getText().toString());
            report.append(' ');
            report.append(res.getString(R.string.mm));
            report.append('\n');
            report.append(res.getString(R.string.header_kzap_report));
            report.append(": ");
            report.append(kzapTexts[5].getText().toString());
            report.append('\n');
        }
        // Both totals were rounded at the end of recalculate, so the report matches the summary
        // cells.
        report.append('\n');
        report.append(res.getString(R.string.report_summary_load));
        report.append(": ");
        report.append(loadSummary);
        report.append(' ');
        report.append(res.getString(R.string.va));
        report.append('\n');
        report.append(res.getString(R.string.report_summary_filling));
        report.append(": ");
        report.append(fillingSummary);
        report.append('\n');
        // The warning section appears only if at least one limit is exceeded. Its tests are the
        // opposite of the ok tests in recalculate, so a warning here matches an error note on
        // screen.
        if (power < loadSummary || kcu < fillingSummary) {
            report.append('\n');
            report.append(res.getString(R.string.report_warnings));
            report.append(":\n");
            if (power < loadSummary) {
                report.append(res.getString(R.string.report_warning_power));
                report.append('\n');
            }
            if (kcu < fillingSummary) {
                report.append(res.getString(R.string.report_warning_filling));
                report.append('\n');
            }
        }
        // The clip is stored as plain text with the label "TransCalc report"; the Toast confirms
        // the copy.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("TransCalc report", report.toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, R.string.report_copied_to_cb, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, so a profile chosen on the load screen outlives that screen and reaches this
     * activity. hasPendingProfile is cleared the first time onResume sees it, so a bad profile
     * shows its error only once.
     */
    private static boolean hasPendingProfile;
    private static String pendingProfile;

    // Profile string handed over by the load screen; applied in onResume
    static void setPendingProfile(String profileData) {
        hasPendingProfile = true;
        pendingProfile = profileData;
    }

    /**
     * Reads every input, validates the core parameters, and either fills all result cells or calls
     * resetResults. It runs after each edit of a watched field and from onStart, so it redraws the
     * whole screen from the field text each time and keeps no state between runs apart from the
     * numeric fields it overwrites.
     */
    protected void recalculate() {
        frequency = FieldUtils.parseEditTextNumber(editFreq);
        coreBm = FieldUtils.parseEditTextNumber(editCoreBm);
        wireCurrentDensity = FieldUtils.parseEditTextNumber(editJ);
        kcu = FieldUtils.parseEditTextNumber(editKcu);
        ks = FieldUtils.parseEditTextNumber(editKs);
        // The efficiency field holds percent, so 90.0 gives kpd = 0.9, which is the divisor for
        // the primary load further down.
        kpd = FieldUtils.parseEditTextNumber(editKpd) * 0.01;
        coreD1 = FieldUtils.parseEditTextNumber(editD1);
        coreD2 = FieldUtils.parseEditTextNumber(editD2);
        coreH = FieldUtils.parseEditTextNumber(editH);
        // The drawing labels take the raw text before validation, so they echo even rejected or
        // empty entries.
        imageD1Label.setText(editD1.getText().toString());
        imageD2Label.setText(editD2.getText().toString());
        imageHLabel.setText(editH.getText().toString());

        // cell styles: 1 - valid, 2 - error, 3 - empty data
        boolean calculationsErrorFlag = false;
        double value;
        // Each check styles its own field and sets the flag without returning early, so every bad
        // core field is marked in the same pass.
        if (frequency < 0.1 || frequency > 1_000_000) {
            FieldUtils.applyCellStyle(this, editFreq, 2);
            calculationsErrorFlag = true;
        } else {
            FieldUtils.applyCellStyle(this, editFreq, 1);
        }
        if (coreBm < 0.01 || coreBm > 10) {
            FieldUtils.applyCellStyle(this, editCoreBm, 2);
            calculationsErrorFlag = true;
        } else {
            FieldUtils.applyCellStyle(this, editCoreBm, 1);
        }
        if (coreD1 < 1 || coreD1 > 1000) {
            FieldUtils.applyCellStyle(this, editD1, 2);
            calculationsErrorFlag = true;
        } else {
            FieldUtils.applyCellStyle(this, editD1, 1);
        }
        if (coreD2 < 1 || coreD2 > 1000) {
            FieldUtils.applyCellStyle(this, editD2, 2);
            calculationsErrorFlag = true;
        } else {
            FieldUtils.applyCellStyle(this, editD2, 1);
        }
        // This runs after the separate D1 and D2 checks, so its error style overrides the valid
        // style they may have just set. For example, D1 = 40 and D2 = 39.5 each pass alone, but
        // the gap of 0.5 is below 1, so both fields turn red.
        if (coreD2 >= coreD1 || (coreD1 - coreD2) < 1) {
            FieldUtils.applyCellStyle(this, editD1, 2);
            FieldUtils.applyCellStyle(this, editD2, 2);
            calculationsErrorFlag = true;
        }
        if (coreH < 1 || coreH > 1000) {
            FieldUtils.applyCellStyle(this, editH, 2);
            calculationsErrorFlag = true;
        } else {
            FieldUtils.applyCellStyle(this, editH, 1);
        }
        if (wireCurrentDensity < 0.1 || wireCurrentDensity > 100) {
            FieldUtils.applyCellStyle(this, editJ, 2);
            calculationsErrorFlag = true;
        } else {
            FieldUtils.applyCellStyle(this, editJ, 1);
        }
        if (kcu < 0.01 || kcu > 1.0) {
            FieldUtils.applyCellStyle(this, editKcu, 2);
            calculationsErrorFlag = true;
        } else {
            FieldUtils.applyCellStyle(this, editKcu, 1);
        }
        if (ks < 0.01 || ks > 1.0) {
            FieldUtils.applyCellStyle(this, editKs, 2);
            calculationsErrorFlag = true;
        } else {
            FieldUtils.applyCellStyle(this, editKs, 1);
        }
        // The range applies after scaling, so the accepted entry is 1 to 100 percent.
        if (kpd < 0.01 || kpd > 1.0) {
            FieldUtils.applyCellStyle(this, editKpd, 2);
            calculationsErrorFlag = true;
        } else {
            FieldUtils.applyCellStyle(this, editKpd, 1);
        }

        if (!calculationsErrorFlag) {
            // The core cross-section in mm² is the ring width times the height: with D1 = 60, D2 =
            // 30 and H = 20, (60 − 30) · 20 / 2 = 300.
            qCore = (coreD1 - coreD2) * coreH / 2;
            // 0.7854 approximates π/4, so this is the area of a circle of diameter D2: with D2 =
            // 30, 900 · 0.7854 = 706.86 mm².
            qWin = coreD2 * (coreD2 * 0.7854);

            // The core's power in VA. The factor 0.000001 turns mm² · mm² into m² units. With the
            // areas above, J = 2, f = 50, Bm = 1.0, kcu = 0.22 and ks = 0.98, the product is about
            // 10.15 VA.
            power = 2.22 * qCore * qWin * wireCurrentDensity * 0.000001 * frequency
                            * coreBm * kcu * ks;
            // Volts per turn, since turn counts below are voltage divided by uw. With qCore = 300,
            // f = 50, Bm = 1.0 and ks = 0.98: 4.44 · 300e-6 · 50 · 0.98 ≈ 0.0653.
            uw = 4.44 * qCore * 0.000001 * frequency * coreBm * ks;

            // Rounding comes after power and uw are computed, so they use the unrounded areas. The
            // turn counts and the fill factor then use the rounded uw and qWin.
            qCore = FieldUtils.roundToStep(qCore, 10);
            qWin = FieldUtils.roundToStep(qWin, 10);
            power = FieldUtils.roundToStep(power, 10);
            uw = FieldUtils.roundToStep(uw, 10000);

            resultQcore.setText(String.valueOf(qCore));
            resultQwin.setText(String.valueOf(qWin));
            resultScore.setText(String.valueOf(power));
            resultUturn.setText(String.valueOf(uw));

            // The totals are zeroed before the winding loop adds to them; without this each run
            // would add to the previous run's totals.
            loadSummary = 0.0;
            fillingSummary = 0.0;
            // Entries stay 0 for windings without an accepted voltage. A 0 later gives kzap = 0
            // and a placeholder instead of a turn ratio.
            long[] turnsList = new long[6];
                // Only secondaries are handled here; the primary at index 0 depends on their total
                // and is handled after the loop.
                for (int i = 1; i < 6; i++) {
                    double uInVal = FieldUtils.parseEditTextNumber(voltageInputs[i]);
                    double iInVal = FieldUtils.parseEditTextNumber(currentInputs[i]);
                    double dSel;
                    // A voltage out of range is treated as an empty row (style 3) rather than an
                    // error, so unused windings stay neutral.
                    if (uInVal < 0.01 || uInVal > 100_000) {
                        FieldUtils.applyCellStyle(this, voltageInputs[i], 3);
                        turnsTexts[i].setText(R.string.default_result);
                    } else {
                        FieldUtils.applyCellStyle(this, voltageInputs[i], 1);
                        // Turns are rounded up so the winding reaches at least the requested
                        // voltage: 12 V at uw = 0.0653 gives ceil(183.77) = 184.
                        turnsList[i] = (long) Math.ceil(uInVal / uw);
                        turnsTexts[i].setText(String.valueOf(turnsList[i]));
                    }
                    if (iInVal < 0.01 || iInVal > 10_000) {
                        FieldUtils.applyCellStyle(this, currentInputs[i], 3);
                        // With no usable current there is no minimum diameter to test against, so
                        // the diameter field's style is reset to valid, clearing any earlier error
                        // mark.
                        FieldUtils.applyCellStyle(this, dselInputs[i], 1);
                        qMinTexts[i].setText(R.string.default_result);
                        dMinTexts[i].setText(R.string.default_result);
                        kzapTexts[i].setText(R.string.default_result);
                    } else {
                        FieldUtils.applyCellStyle(this, currentInputs[i], 1);
                        // The minimum copper area is current over current density, and 1.2732
                        // approximates 4/π, so dMin is the diameter of a circle with that area: 2
                        // A at J = 2 gives qMin = 1 mm² and dMin ≈ 1.128 mm.
                        double qMin = iInVal / wireCurrentDensity;
                        double dMin = Math.sqrt(1.2732 * qMin);
                        double kzap = 0.0;
                        dSel = FieldUtils.parseEditTextNumber(dselInputs[i]);
                        // The chosen diameter must be at least dMin and at most 1000. A rejected
                        // diameter leaves kzap at 0, so the row shows a placeholder and adds
                        // nothing to the fill total.
                        if (dSel < dMin || dSel > 1000) {
                            FieldUtils.applyCellStyle(this, dselInputs[i], 2);
                        } else {
                            FieldUtils.applyCellStyle(this, dselInputs[i], 1);
                            // The fill share is the copper area of all turns over the window area:
                            // 1.2 mm wire, 184 turns and qWin = 706.86 give 1.44 · 0.7854 · 184 /
                            // 706.86 ≈ 0.294.
                            kzap = dSel * 0.7854 * dSel * turnsList[i] / qWin;
                        }
                        qMinTexts[i].setText(String.format("%.3f", qMin));
                        dMinTexts[i].setText(String.format("%.3f", dMin));
                        if (kzap > 0.0) {
                            kzapTexts[i].setText(String.format("%.3f", kzap));
                        } else {
                            kzapTexts[i].setText(R.string.default_result);
                        }
                        // This adds even when kzap is 0, which leaves the total unchanged.
                        fillingSummary += kzap;
                    }
                    // Apparent power uses its own test that both values are above zero, not the
                    // range checks above: 12 V and 2 A give 24 VA, which is added to loadSummary.
                    if (uInVal > 0.0 && iInVal > 0.0) {
                        value = uInVal * iInVal;
                        apparentTexts[i].setText(String.format("%.2f", value));
                        loadSummary += value;
                    } else {
                        apparentTexts[i].setText(R.string.default_result);
                    }
                }
                // The primary must supply the secondary load plus losses: 24 VA at kpd = 0.9 gives
                // about 26.67 VA. The result is kept in value for the primary branch below.
                if (loadSummary > 0.0) {
                    value = FieldUtils.roundToStep(loadSummary / kpd, 10);
                    apparentTexts[0].setText(String.valueOf(value));
                } else {
                    // value = 0 makes the primary branch below skip the current and wire
                    // calculations.
                    value = 0.0;
                    apparentTexts[0].setText(R.string.default_result);
                }
                // The primary voltage is the only typed input for row 0; its current, wire sizes
                // and kzap all come from the load total.
                double u1_in = FieldUtils.parseEditTextNumber(voltageInputs[0]);
                if (u1_in < 0.01 || u1_in > 100_000) {
                    // Without a usable primary voltage, the primary row and every turn ratio are
                    // cleared, because both need the primary turn count.
                    FieldUtils.applyCellStyle(this,voltageInputs[0], 3);
                    FieldUtils.applyCellStyle(this, dselInputs[0], 1);
                    currentInputs[0].setText(R.string.default_result);
                    turnsTexts[0].setText(R.string.default_result);
                    qMinTexts[0].setText(R.string.default_result);
                    dMinTexts[0].setText(R.string.default_result);
                    kzapTexts[0].setText(R.string.default_result);
                    for (int k2 = 1; k2 < 6; k2++) {
                        ktTexts[k2].setText(R.string.default_result);
                    }
                } else {
                    FieldUtils.applyCellStyle(this,voltageInputs[0], 1);
                    // The primary turns use the same round-up as the secondaries: 230 V at uw =
                    // 0.0653 gives ceil(3522.2) = 3523.
                    long n11 = (long) Math.ceil(u1_in / uw);
                    double dMin;
                    double kzap = 0.0;
                    // value is above zero only when at least one secondary had both voltage and
                    // current above zero.
                    if (value > 0.0) {
                        // The primary current is apparent power over voltage: 26.67 VA at 230 V
                        // gives about 0.116 A, which then sizes qMin and dMin as in the loop.
                        double i11 = value / u1_in;
                        double qMin = i11 / wireCurrentDensity;
                        dMin = Math.sqrt(1.2732 * qMin);
                        double d_sel = FieldUtils.parseEditTextNumber(dselInputs[0]);
                        if (d_sel < dMin || d_sel > 1000) {
                            FieldUtils.applyCellStyle(this, dselInputs[0], 2);
                        } else {
                            FieldUtils.applyCellStyle(this,dselInputs[0], 1);
                            // The primary's fill share is added only when its diameter is
                            // accepted, whereas secondaries add inside the loop even a zero kzap.
                            kzap = 0.7854 * d_sel * d_sel * n11 / qWin;
                            fillingSummary += kzap;
                        }
                        // This overwrites the text set just after the loop with two-decimal
                        // formatting.
                        apparentTexts[0].setText(String.format("%.2f", value));
                        currentInputs[0].setText(String.format("%.2f", i11));
                        qMinTexts[0].setText(String.format("%.3f", qMin));
                        dMinTexts[0].setText(String.format("%.3f", dMin));
                        if (kzap > 0.0) {
                            kzapTexts[0].setText(String.format("%.3f", kzap));
                        } else {
                            kzapTexts[0].setText(R.string.default_result);
                        }
                    } else {
                        apparentTexts[0].setText(R.string.default_result);
                        currentInputs[0].setText(R.string.default_result);
                        qMinTexts[0].setText(R.string.default_result);
                        dMinTexts[0].setText(R.string.default_result);
                        kzapTexts[0].setText(R.string.default_result);
                    }
                    // The primary turn count is shown whenever its voltage is accepted, even with
                    // no secondary load.
                    turnsTexts[0].setText(String.format("%d", n11));
                    // Each turn ratio is primary turns over secondary turns, rounded through
                    // roundToStep: 3523 / 184 ≈ 19.15. Secondaries with 0 turns get the
                    // placeholder instead of a division by zero.
                    if (n11 > 0) {
                        for (int k1 = 1; k1 < 6; k1++) {
                            if (turnsList[k1] > 0) {
                                ktTexts[k1].setText(String.valueOf(FieldUtils.roundToStep((double) n11 / turnsList[k1], 100)));
                            } else {
                                ktTexts[k1].setText(R.string.default_result);
                            }
                        }
                    }
                }
            // The totals are rounded before display, and the ok and error comparisons below use
            // these rounded values.
            loadSummary = FieldUtils.roundToStep(loadSummary, 10);
            fillingSummary = FieldUtils.roundToStep(fillingSummary, 1000);
            loadActual.setText(String.valueOf(loadSummary));
            fillingActual.setText(String.valueOf(fillingSummary));
            loadMax.setText(String.valueOf(power));
            fillingMax.setText(String.valueOf(kcu));
            // Load passes when the core's power covers the secondary total, with the load shown in
            // the good color, otherwise in the bad color.
            if (power >= loadSummary) {
                loadNote.setText(R.string.table_summary_ok);
                loadActual.setTextColor(ContextCompat.getColor(this, R.color.good_result));
            } else {
                loadNote.setText(R.string.table_summary_err);
                loadActual.setTextColor(ContextCompat.getColor(this, R.color.bad_result));
            }
            // Fill passes when the summed kzap does not exceed kcu, the same kcu that entered the
            // power formula.
            if (kcu >= fillingSummary) {
                fillingNote.setText(R.string.table_summary_ok);
                fillingActual.setTextColor(ContextCompat.getColor(this, R.color.good_result));
            } else {
                fillingNote.setText(R.string.table_summary_err);
                fillingActual.setTextColor(ContextCompat.getColor(this, R.color.bad_result));
            }
        } else {
            // Any bad core input hides every result, because all winding values depend on uw and
            // qWin.
            resetResults();
        }
    }

    /**
     * These two callbacks are empty; TextWatcher requires them.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * This fires after every change to a watched field, including setText calls made in code.
     * Loading a profile or resetting therefore runs recalculate once for each field changed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        recalculate();
    }

    /**
     * The order of steps matters. Core fields get defaults, then stored values, before their
     * listeners are attached. All winding and result views are looked up before the winding fields
     * are restored and watched. Because listeners come after the fills, no recalculate runs while
     * views are still unassigned, and the first full run happens in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toroidal_trans);

        // getPreferences gives a file private to this activity, matching the keys written in
        // onDestroy.
        prefs = getPreferences(MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        resultQcore = findViewById(R.id.text_result_qcore);
        resultQwin = findViewById(R.id.text_result_qwin);
        resultScore = findViewById(R.id.text_result_score);
        resultUturn = findViewById(R.id.text_result_uturn);

        editFreq = findViewById(R.id.edit_freq);
        editCoreBm = findViewById(R.id.edit_core_bm);
        editD1 = findViewById(R.id.edit_d1);
        editD2 = findViewById(R.id.edit_d2);
        editH = findViewById(R.id.edit_h);
        editJ = findViewById(R.id.edit_j);
        editKcu = findViewById(R.id.edit_kcu);
        editKs = findViewById(R.id.edit_ks);
        editKpd = findViewById(R.id.edit_kpd);

        // Defaults go in first; any stored value parsed above 0 replaces them below.
        editCoreBm.setText("1.0");
        editKs.setText("0.98");
        editJ.setText("2.0");
        editKpd.setText("90.0");
        editKcu.setText("0.22");
        double extPrefsNum;
        // A missing key yields the empty default. The field keeps its default, or stays empty for
        // frequency and dimensions, unless the parsed number is above 0.
        extPrefsNum = FieldUtils.parseNumber(prefs.getString("freq", ""));
        if (extPrefsNum > 0.0) {
            editFreq.setText(String.valueOf(extPrefsNum));
        }
        extPrefsNum = FieldUtils.parseNumber(prefs.getString("bm", ""));
        if (extPrefsNum > 0.0) {
            editCoreBm.setText(String.valueOf(extPrefsNum));
        }
        extPrefsNum = FieldUtils.parseNumber(prefs.getString("core_d1", ""));
        if (extPrefsNum > 0.0) {
            editD1.setText(String.valueOf(extPrefsNum));
        }
        extPrefsNum = FieldUtils.parseNumber(prefs.getString("core_d2", ""));
        if (extPrefsNum > 0.0) {
            editD2.setText(String.valueOf(extPrefsNum));
        }
        extPrefsNum = FieldUtils.parseNumber(prefs.getString("core_h", ""));
        if (extPrefsNum > 0.0) {
            editH.setText(String.valueOf(extPrefsNum));
        }
        extPrefsNum = FieldUtils.parseNumber(prefs.getString("j", ""));
        if (extPrefsNum > 0.0) {
            editJ.setText(String.valueOf(extPrefsNum));
        }
        extPrefsNum = FieldUtils.parseNumber(prefs.getString("kcu", ""));
        if (extPrefsNum > 0.0) {
            editKcu.setText(String.valueOf(extPrefsNum));
        }
        extPrefsNum = FieldUtils.parseNumber(prefs.getString("ks", ""));
        if (extPrefsNum > 0.0) {
            editKs.setText(String.valueOf(extPrefsNum));
        }
        extPrefsNum = FieldUtils.parseNumber(prefs.getString("kpd", ""));
        if (extPrefsNum > 0.0) {
            editKpd.setText(String.valueOf(extPrefsNum));
        }

        // Listeners are attached after the core fields are filled, so the fills above do not
        // trigger recalculate before the winding arrays exist.
        editFreq.addTextChangedListener(this);
        editCoreBm.addTextChangedListener(this);
        editD1.addTextChangedListener(this);
        editD2.addTextChangedListener(this);
        editH.addTextChangedListener(this);
        editJ.addTextChangedListener(this);
        editKcu.addTextChangedListener(this);
        editKs.addTextChangedListener(this);
        editKpd.addTextChangedListener(this);

        // The positive button clears every typed winding field and the core dimensions, and
        // restores the same defaults onCreate uses. Each setText triggers recalculate, and the
        // last one recomputes from the cleared state.
        DialogInterface.OnClickListener diListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        for (int i = 0; i < 6; i++) {
                            voltageInputs[i].setText("");
                            // currentInputs[0] is skipped because it is a computed cell that
                            // recalculate rewrites.
                            if (0 != i)
                                currentInputs[i].setText("");
                            dselInputs[i].setText("");
                        }
                        editFreq.setText("");
                        editD1.setText("");
                        editD2.setText("");
                        editH.setText("");
                        editCoreBm.setText("1.0");
                        editKs.setText("0.98");
                        editJ.setText("2.0");
                        editKpd.setText("90.0");
                        editKcu.setText("0.22");
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancel only dismisses the dialog; no field is touched.
                        dialog.cancel();
                        break;
                }
            }
        };
        resetDialog = new AlertDialog.Builder(this);
        resetDialog.setPositiveButton(R.string.reset_yes, diListener);
        resetDialog.setNegativeButton(R.string.reset_cancel, diListener);
        resetDialog.setTitle(R.string.confirmation);
        resetDialog.setMessage(R.string.reset_message);
        // The AlertDialog returned here is not kept; the reset button calls show() on the builder,
        // which builds and shows a dialog on each tap.
        resetDialog.create();

        View.OnClickListener resetButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDialog.show();
            }
        };
        findViewById(R.id.button_toroidal_reset).setOnClickListener(resetButtonListener);

        // Clears only the winding inputs and leaves the core parameters, so a new set of windings
        // can be tried on the same core without confirmation.
        View.OnClickListener cleanWindingsButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < 6; i++) {
                    voltageInputs[i].setText("");
                    if (0 != i)
                        currentInputs[i].setText("");
                    dselInputs[i].setText("");
                }
            }
        };
        findViewById(R.id.button_clean_windings_2).setOnClickListener(cleanWindingsButtonListener);

        imageD1Label = findViewById(R.id.tv_toroidal_image_1_d1);
        imageD2Label = findViewById(R.id.tv_toroidal_image_1_d2);
        imageHLabel = findViewById(R.id.tv_toroidal_image_1_h);
        loadActual = findViewById(R.id.text_result_load_act);
        loadMax = findViewById(R.id.text_result_load_max);
        loadNote = findViewById(R.id.text_result_load_note);
        fillingActual = findViewById(R.id.text_result_filling_act);
        fillingMax = findViewById(R.id.text_result_filling_max);
        fillingNote = findViewById(R.id.text_result_filling_note);
        // The arrays are sized to 6 to match every loop in this class: one primary and five
        // secondaries.
        apparentTexts = new TextView[6];
        turnsTexts = new TextView[6];
        qMinTexts = new TextView[6];
        dMinTexts = new TextView[6];
        kzapTexts = new TextView[6];
        ktTexts = new TextView[6];

        apparentTexts[0] = findViewById(R.id.text_s11);
        apparentTexts[1] = findViewById(R.id.text_s21);
        apparentTexts[2] = findViewById(R.id.text_s22);
        apparentTexts[3] = findViewById(R.id.text_s23);
        apparentTexts[4] = findViewById(R.id.text_s24);
        apparentTexts[5] = findViewById(R.id.text_s25);

        turnsTexts[0] = findViewById(R.id.text_n11);
        turnsTexts[1] = findViewById(R.id.text_n21);
        turnsTexts[2] = findViewById(R.id.text_n22);
        turnsTexts[3] = findViewById(R.id.text_n23);
        turnsTexts[4] = findViewById(R.id.text_n24);
        turnsTexts[5] = findViewById(R.id.text_n25);

        qMinTexts[0] = findViewById(R.id.text_q11);
        qMinTexts[1] = findViewById(R.id.text_q21);
        qMinTexts[2] = findViewById(R.id.text_q22);
        qMinTexts[3] = findViewById(R.id.text_q23);
        qMinTexts[4] = findViewById(R.id.text_q24);
        qMinTexts[5] = findViewById(R.id.text_q25);

        dMinTexts[0] = findViewById(R.id.text_d11);
        dMinTexts[1] = findViewById(R.id.text_d21);
        dMinTexts[2] = findViewById(R.id.text_d22);
        dMinTexts[3] = findViewById(R.id.text_d23);
        dMinTexts[4] = findViewById(R.id.text_d24);
        dMinTexts[5] = findViewById(R.id.text_d25);

        kzapTexts[0] = findViewById(R.id.text_kzap11);
        kzapTexts[1] = findViewById(R.id.text_kzap21);
        kzapTexts[2] = findViewById(R.id.text_kzap22);
        kzapTexts[3] = findViewById(R.id.text_kzap23);
        kzapTexts[4] = findViewById(R.id.text_kzap24);
        kzapTexts[5] = findViewById(R.id.text_kzap25);

        ktTexts[0] = findViewById(R.id.text_kt11);
        ktTexts[1] = findViewById(R.id.text_kt21);
        ktTexts[2] = findViewById(R.id.text_kt22);
        ktTexts[3] = findViewById(R.id.text_kt23);
        ktTexts[4] = findViewById(R.id.text_kt24);
        ktTexts[5] = findViewById(R.id.text_kt25);

        voltageInputs = new EditText[6];
        currentInputs = new EditText[6];
        dselInputs = new EditText[6];

        voltageInputs[0] = findViewById(R.id.edit_u11);
        voltageInputs[1] = findViewById(R.id.edit_u21);
        voltageInputs[2] = findViewById(R.id.edit_u22);
        voltageInputs[3] = findViewById(R.id.edit_u23);
        voltageInputs[4] = findViewById(R.id.edit_u24);
        voltageInputs[5] = findViewById(R.id.edit_u25);
        currentInputs[0] = findViewById(R.id.edit_i11);
        currentInputs[1] = findViewById(R.id.edit_i21);
        currentInputs[2] = findViewById(R.id.edit_i22);
        currentInputs[3] = findViewById(R.id.edit_i23);
        currentInputs[4] = findViewById(R.id.edit_i24);
        currentInputs[5] = findViewById(R.id.edit_i25);
        dselInputs[0] = findViewById(R.id.edit_dsel11);
        dselInputs[1] = findViewById(R.id.edit_dsel21);
        dselInputs[2] = findViewById(R.id.edit_dsel22);
        dselInputs[3] = findViewById(R.id.edit_dsel23);
        dselInputs[4] = findViewById(R.id.edit_dsel24);
        dselInputs[5] = findViewById(R.id.edit_dsel25);

        // Winding fields are restored as raw text before their listeners are attached, so the
        // restore does not recalculate, and empty entries stay empty.
        voltageInputs[0].setText(prefs.getString("u0", ""));
        voltageInputs[1].setText(prefs.getString("u1", ""));
        voltageInputs[2].setText(prefs.getString("u2", ""));
        voltageInputs[3].setText(prefs.getString("u3", ""));
        voltageInputs[4].setText(prefs.getString("u4", ""));
        voltageInputs[5].setText(prefs.getString("u5", ""));
        currentInputs[1].setText(prefs.getString("i1", ""));
        currentInputs[2].setText(prefs.getString("i2", ""));
        currentInputs[3].setText(prefs.getString("i3", ""));
        currentInputs[4].setText(prefs.getString("i4", ""));
        currentInputs[5].setText(prefs.getString("i5", ""));
        dselInputs[0].setText(prefs.getString("dsel0", ""));
        dselInputs[1].setText(prefs.getString("dsel1", ""));
        dselInputs[2].setText(prefs.getString("dsel2", ""));
        dselInputs[3].setText(prefs.getString("dsel3", ""));
        dselInputs[4].setText(prefs.getString("dsel4", ""));
        dselInputs[5].setText(prefs.getString("dsel5", ""));

        // currentInputs[0] gets no listener because recalculate writes it; a listener there would
        // run recalculate again from inside its own setText.
        for (int i = 0; i < 6; i++) {
            voltageInputs[i].addTextChangedListener(this);
            if (0 != i)
                currentInputs[i].addTextChangedListener(this);
            dselInputs[i].addTextChangedListener(this);
        }

        // Puts placeholders in every result cell until onStart runs the first recalculate.
        resetResults();

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The banner declared in the layout receives an ad request built with default settings.
        AdView bottomAdView = findViewById(R.id.adView);
        bottomAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu holds the save, load, copy, help, about and exit items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.inner_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Applies a profile handed over through setPendingProfile. The string is ';'-separated:
     * parts[0] must be "trc_tor", parts[1] the version, parts[29] "end". Fields 2 to 10 are core
     * inputs, 11 is not read, 12 to 17 are voltages, 18 to 22 secondary currents and 23 to 28 wire
     * diameters.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // hasPendingProfile is cleared before parsing, so a rejected profile is not retried on the
        // next resume.
        if (null != pendingProfile && hasPendingProfile) {
            hasPendingProfile = false;
            // String.split drops trailing empty strings. Requiring "end" at index 29 therefore
            // confirms that all fields before it were present, even if some of them are empty.
            String[] parts = pendingProfile.split(";");
            Toast toast;
            // Fewer than 30 parts means the string cannot hold all indices up to 29, so it is
            // rejected before any index is read.
            if (parts.length >= 30) {
                if (parts[0].equals("trc_tor") && parts[29].equals("end")) {
                    // Versions "1" and "2" are read with the same layout; any other version shows
                    // its number in the error toast.
                    if (parts[1].equals("2") || parts[1].equals("1")) {
                        // Each setText fires afterTextChanged, so the screen is recalculated as
                        // each field is filled and ends in the profile's state.
                        editFreq.setText(parts[2]);
                        editCoreBm.setText(parts[3]);
                        editD1.setText(parts[4]);
                        editD2.setText(parts[5]);
                        editH.setText(parts[6]);
                        editJ.setText(parts[7]);
                        editKcu.setText(parts[8]);
                        editKs.setText(parts[9]);
                        editKpd.setText(parts[10]);
                        voltageInputs[0].setText(parts[12]);
                        voltageInputs[1].setText(parts[13]);
                        voltageInputs[2].setText(parts[14]);
                        voltageInputs[3].setText(parts[15]);
                        voltageInputs[4].setText(parts[16]);
                        voltageInputs[5].setText(parts[17]);
                        currentInputs[1].setText(parts[18]);
                        currentInputs[2].setText(parts[19]);
                        currentInputs[3].setText(parts[20]);
                        currentInputs[4].setText(parts[21]);
                        currentInputs[5].setText(parts[22]);
                        dselInputs[0].setText(parts[23]);
                        dselInputs[1].setText(parts[24]);
                        dselInputs[2].setText(parts[25]);
                        dselInputs[3].setText(parts[26]);
                        dselInputs[4].setText(parts[27]);
                        dselInputs[5].setText(parts[28]);
                        // The profile text is dropped only after a successful load.
                        pendingProfile = null;
                        toast = Toast.makeText(this, R.string.load_profile_loaded, Toast.LENGTH_LONG);
                    } else {
                        toast = Toast
                                .makeText(this, "Profile version incompatible (v." + parts[1] + ")", Toast.LENGTH_LONG);
                    }
                } else {
                    toast = Toast.makeText(this, "Incorrect profile format (#4)", Toast.LENGTH_LONG);
                }
            } else {
                toast = Toast.makeText(this, "Incorrect profile format (#3)", Toast.LENGTH_LONG);
            }
            // Exactly one toast is shown per pending profile, whichever branch set it.
            toast.show();
        }
    }

    /**
     * Recalculating on every start refreshes the results from the field text, including values
     * restored in onCreate, before the user sees the screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        recalculate();
    }

    /**
     * Saves the inputs for the next onCreate. Core values are stored as parsed numbers in
     * Double.toString form, and winding fields as their raw text.
     */
    @Override
    protected void onDestroy() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("freq", String.valueOf(frequency));
        editor.putString("bm", String.valueOf(coreBm));
        editor.putString("core_d1", String.valueOf(coreD1));
        editor.putString("core_d2", String.valueOf(coreD2));
        editor.putString("core_h", String.valueOf(coreH));
        editor.putString("j", String.valueOf(wireCurrentDensity));
        editor.putString("kcu", String.valueOf(kcu));
        editor.putString("ks", String.valueOf(ks));
        // kpd goes back to percent so that onCreate puts the percent form back into the efficiency
        // field.
        editor.putString("kpd", String.valueOf(kpd * 100.0));
        editor.putString("u0", voltageInputs[0].getText().toString());
        editor.putString("u1", voltageInputs[1].getText().toString());
        editor.putString("u2", voltageInputs[2].getText().toString());
        editor.putString("u3", voltageInputs[3].getText().toString());
        editor.putString("u4", voltageInputs[4].getText().toString());
        editor.putString("u5", voltageInputs[5].getText().toString());
        editor.putString("i1", currentInputs[1].getText().toString());
        editor.putString("i2", currentInputs[2].getText().toString());
        editor.putString("i3", currentInputs[3].getText().toString());
        editor.putString("i4", currentInputs[4].getText().toString());
        editor.putString("i5", currentInputs[5].getText().toString());
        editor.putString("dsel0", dselInputs[0].getText().toString());
        editor.putString("dsel1", dselInputs[1].getText().toString());
        editor.putString("dsel2", dselInputs[2].getText().toString());
        editor.putString("dsel3", dselInputs[3].getText().toString());
        editor.putString("dsel4", dselInputs[4].getText().toString());
        editor.putString("dsel5", dselInputs[5].getText().toString());
        // commit writes synchronously, so the values are stored before the activity is torn down.
        editor.commit();
        super.onDestroy();
    }

    /**
     * Each item passes its data to the target screen through a static setter or call made before
     * startActivity, then starts it. The method returns the superclass result for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent help;
        switch (item.getItemId()) {
            case R.id.menu_item_save_profile:
                // The arguments follow the same order in which onResume reads parts[2] to
                // parts[28], with "0" in the slot that onResume skips at parts[11]. The primary
                // current is left out because it is computed.
                SaveProfileActivity.saveProfile(editFreq.getText().toString(),
                        editCoreBm.getText().toString(),
                        editD1.getText().toString(),
                        editD2.getText().toString(),
                        editH.getText().toString(),
                        editJ.getText().toString(),
                        editKcu.getText().toString(),
                        editKs.getText().toString(),
                        editKpd.getText().toString(),
                        "0",
                        voltageInputs[0].getText().toString(),
                        voltageInputs[1].getText().toString(),
                        voltageInputs[2].getText().toString(),
                        voltageInputs[3].getText().toString(),
                        voltageInputs[4].getText().toString(),
                        voltageInputs[5].getText().toString(),
                        currentInputs[1].getText().toString(),
                        currentInputs[2].getText().toString(),
                        currentInputs[3].getText().toString(),
                        currentInputs[4].getText().toString(),
                        currentInputs[5].getText().toString(),
                        dselInputs[0].getText().toString(),
                        dselInputs[1].getText().toString(),
                        dselInputs[2].getText().toString(),
                        dselInputs[3].getText().toString(),
                        dselInputs[4].getText().toString(),
                        dselInputs[5].getText().toString()
                );
                Intent saveIntent = new Intent(this, SaveProfileActivity.class);
                startActivity(saveIntent);
                break;
            case R.id.menu_item_load_profile:
                // The type is set before the load screen starts so that screen can read it when it
                // opens.
                LoadProfileActivity.setProfileType(2);
                Intent loadIntent = new Intent(this, LoadProfileActivity.class);
                startActivity(loadIntent);
                break;
            case R.id.menu_item_copy_to_clipboard:
                copyReport();
                break;
            case R.id.menu_item_exit:
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity.
                ActivityCompat.finishAffinity(this);
                break;
            case R.id.menu_item_help:
                // Help and About open the same viewer; only the topic number set beforehand
                // differs.
                HelpViewer.setTopic(1);
                help = new Intent(this, HelpViewer.class);
                startActivity(help);
                break;
            case R.id.menu_item_about:
                HelpViewer.setTopic(0);
                help = new Intent(this, HelpViewer.class);
                startActivity(help);
                break;
            // The toolbar's up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
