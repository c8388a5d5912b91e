/*
 * Sizes a transformer with a rectangular core and window, and checks its windings against that
 * size. Every edit to a watched field reaches recalculate through the TextWatcher callbacks.
 * recalculate validates the core inputs and derives core area, window area, rated power and volts
 * per turn. It then works out the turns, wire sizes and window fill of five secondary windings and
 * of a primary fed by their combined load, and checks the totals against rated power and the
 * copper fill factor. Inputs go to SharedPreferences in onDestroy and come back in onCreate,
 * profiles arrive through a static string read in onResume, and copyReport puts a text summary on
 * the clipboard.
 */
package ru.quavavio.transcalc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ClassicalTrans extends AppCompatActivity implements TextWatcher {
	/**
	 * Input fields for the core and material parameters. Each field has this activity registered
	 * as its text watcher, so any change reruns recalculate.
	 */
	private EditText freqEdit, bmEdit;
	private EditText coreAEdit, coreBEdit, windowCEdit, windowDEdit;
	private EditText jEdit, kcuEdit, ksEdit, kpdEdit;
	/**
	 * Labels on two drawings of the core that repeat the raw text of the four dimension fields.
	 */
	private TextView image1CoreAText, image1CoreBText, image1WindowCText, image1WindowDText;
	private TextView image2CoreAText, image2CoreBText, image2WindowCText, image2WindowDText;
	private TextView qcoreText, qwinText, scoreText, uturnText;
	/**
	 * Index 0 is the primary winding and indices 1 to 5 are the secondaries. currentEdits[0] is
	 * written by recalculate as an output and is the only cell in these arrays without a text
	 * watcher.
	 */
	EditText voltageEdits[], currentEdits[], dselEdits[];
	/**
	 * Six result cells per column, indexed like the winding edits. ktViews[0] is written only by
	 * clearResults, because the ratio is computed for secondaries only.
	 */
	TextView sViews[], turnsViews[], qminViews[], dminViews[], kzapViews[], ktViews[];
	TextView loadActText, loadMaxText, loadNoteText;
	TextView fillingActText, fillingMaxText, fillingNoteText;
	/**
	 * Activity-private preferences from getPreferences. onDestroy writes them and onCreate reads
	 * them.
	 */
	SharedPreferences prefs;
	
	/**
	 * Parsed inputs from the latest recalculate, kept even when out of range, so onDestroy and
	 * copyReport see what was last typed. kpd holds a fraction: a field value of 90 becomes 0.9.
	 */
	double freq, bm;
	double coreA, coreB, windowC, windowD;
	double currentDensity, kcu, ks, kpd;
	/**
	 * qcore and qwin are in mm², power in VA and uw in volts per turn. All four hold the last valid
	 * calculation, and clearResults zeroes them when an input is out of range.
	 */
	protected double qcore, qwin, power, uw;
	/**
	 * Built once in onCreate and shown by the reset button. Its positive button restores the
	 * default inputs.
	 */
	protected AlertDialog.Builder resetDialog;
	/**
	 * Total secondary apparent power in VA and total fill of all windings, rounded after they are
	 * used. copyReport compares them with power and kcu.
	 */
	double loadSum, fillingSum;
	
	/**
	 * Static, so a profile chosen in another activity can be handed over while this one is not in
	 * front. onResume consumes it once and clears the flag before parsing.
	 */
	private static boolean hasPendingProfile = false;
	private static String pendingProfile;
	
	/**
	 * Puts every computed cell back to the default text, including the primary current field,
	 * which serves as an output, and zeroes the results that copyReport reads. Both summary notes
	 * show the error text until a valid calculation replaces them.
	 */
	private void clearResults() {
		qcore = qwin = power = uw = loadSum = fillingSum = 0.0;
		scoreText.setText(R.string.default_result);
		uturnText.setText(R.string.default_result);
		qcoreText.setText(R.string.default_result);
		qwinText.setText(R.string.default_result);
		// currentEdits[0] has no text watcher, so resetting it here does not start another
		// recalculate.
		currentEdits[0].setText(R.string.default_result);
		for (int i = 0; i < 6; i++) {
			sViews[i].setText(R.string.default_result);
			turnsViews[i].setText(R.string.default_result);
			qminViews[i].setText(R.string.default_result);
			dminViews[i].setText(R.string.default_result);
			kzapViews[i].setText(R.string.default_result);
			ktViews[i].setText(R.string.default_result);
		}
		loadActText.setText(R.string.default_result);
		loadMaxText.setText(R.string.default_result);
		loadNoteText.setText(R.string.table_summary_err);
		fillingActText.setText(R.string.default_result);
		fillingMaxText.setText(R.string.default_result);
		fillingNoteText.setText(R.string.table_summary_err);
	}
	
	/**
	 * Builds a plain-text report from the fields left by the last recalculate and from the current
	 * text of the winding cells, then copies it to the clipboard. Each winding gets a section only
	 * if its fill-factor cell does not start with '-', so windings without a computed fill are
	 * left out. The primary section has no turns-ratio line, since that ratio exists only for
	 * secondaries.
	 */
	private void copyReport() {
		Resources resources = getApplicationContext().getResources();
		// Labels come from string resources, so the report follows the device language. The
		// numbers use String.valueOf, which always writes a dot as the decimal separator.
		StringBuilder report = new StringBuilder( resources.getString(R.string.label_classical_trans) + "\n\n" );
		
		report.append( resources.getString(R.string.input_core) + ":\n" );
		report.append( resources.getString(R.string.freq) + ": " ); report.append( String.valueOf(freq) ); report.append( ' ' ); report.append( resources.getString(R.string.hz) ); report.append( '\n' );
		report.append( resources.getString(R.string.bm) + ": " ); report.append( String.valueOf(bm) ); report.append( ' ' ); report.append( resources.getString(R.string.tesla) ); report.append( '\n' );
		report.append( resources.getString(R.string.a) + ": " ); report.append( String.valueOf(coreA) ); report.append( ' ' ); report.append( resources.getString(R.string.mm) ); report.append( '\n' );
		report.append( resources.getString(R.string.b) + ": " ); report.append( String.valueOf(coreB) ); report.append( ' ' ); report.append( resources.getString(R.string.mm) ); report.append( '\n' );
		report.append( resources.getString(R.string.c) + ": " ); report.append( String.valueOf(windowC) ); report.append( ' ' ); report.append( resources.getString(R.string.mm) ); report.append( '\n' );
		report.append( resources.getString(R.string.d) + ": " ); report.append( String.valueOf(windowD) ); report.append( ' ' ); report.append( resources.getString(R.string.mm) ); report.append( '\n' );
		report.append( resources.getString(R.string.wire_j) + ": " ); report.append( String.valueOf(currentDensity) ); report.append( ' ' ); report.append( resources.getString(R.string.amp_mm_2) ); report.append( '\n' );
		report.append( resources.getString(R.string.fill_cu) + ": " ); report.append( String.valueOf(kcu) ); report.append( '\n' );
		report.append( resources.getString(R.string.fill_steel) + ": " ); report.append( String.valueOf(ks) ); report.append( '\n' );
		// Converts the stored fraction back to the percent that was typed, so 0.9 is reported as
		// 90.0.
		report.append( resources.getString(R.string.kpd) + ": " ); report.append( String.valueOf(kpd*100) ); report.append( ' ' ); report.append( resources.getString(R.string.percent) ); report.append( "\n\n" );
		
		report.append( resources.getString(R.string.result_core) + ":\n" );
		// After clearResults these four values are 0.0, so a report taken with invalid core inputs
		// shows zeros here.
		report.append( resources.getString(R.string.qcore) + ": " ); report.append( String.valueOf(qcore) ); report.append( ' ' ); report.append( resources.getString(R.string.mm_2) ); report.append( '\n' );
		report.append( resources.getString(R.string.qwin) + ": " ); report.append( String.valueOf(qwin) ); report.append( ' ' ); report.append( resources.getString(R.string.mm_2) ); report.append( '\n' );
		report.append( resources.getString(R.string.p) + ": " ); report.append( String.valueOf(power) ); report.append( ' ' ); report.append( resources.getString(R.string.va) ); report.append( '\n' );
		report.append( resources.getString(R.string.uw) + ": " ); report.append( String.valueOf(uw) ); report.append( ' ' ); report.append( resources.getString(R.string.v_per_turn) ); report.append( '\n' );
		
		// The primary current comes from currentEdits[0], which recalculate fills in. It is not a
		// user entry.
		if ( kzapViews[0].getText().charAt(0) != '-' ) {
			report.append( '\n' ); report.append( resources.getString(R.string.table_w1_portrait) ); report.append(":\n");
			report.append( resources.getString(R.string.header_u_report) + ": " ); report.append( voltageEdits[0].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.v));   report.append( '\n' );
			report.append( resources.getString(R.string.header_i_report) + ": " ); report.append( currentEdits[0].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.amp));  report.append( '\n' );
			report.append( resources.getString(R.string.header_s_report) + ": " ); report.append( sViews[0].getText().toString()       ); report.append( ' ' ); report.append( resources.getString(R.string.va));   report.append( '\n' );
			report.append( resources.getString(R.string.header_n_report) + ": " ); report.append( turnsViews[0].getText().toString()   ); report.append( ' ' ); report.append( resources.getString(R.string.turns)); report.append( '\n' );
			report.append( resources.getString(R.string.header_qmin_report) + ": " ); report.append( qminViews[0].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm_2)); report.append( '\n' );
			report.append( resources.getString(R.string.header_dmin_report) + ": " ); report.append( dminViews[0].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm)); report.append( '\n' );
			report.append( resources.getString(R.string.header_dsel_report) + ": " ); report.append( dselEdits[0].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm)); report.append( '\n' );
			report.append( resources.getString(R.string.header_kzap_report) + ": " ); report.append( kzapViews[0].getText().toString() );                           report.append( '\n' );
		}
		
		if ( kzapViews[1].getText().charAt(0) != '-' ) {
			report.append( '\n' ); report.append( resources.getString(R.string.table_w21_portrait) ); report.append(":\n");
			report.append( resources.getString(R.string.header_u_report) + ": " ); report.append( voltageEdits[1].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.v));   report.append( '\n' );
			report.append( resources.getString(R.string.header_i_report) + ": " ); report.append( currentEdits[1].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.amp));  report.append( '\n' );
			report.append( resources.getString(R.string.header_s_report) + ": " ); report.append( sViews[1].getText().toString()       ); report.append( ' ' ); report.append( resources.getString(R.string.va));   report.append( '\n' );
			report.append( resources.getString(R.string.header_n_report) + ": " ); report.append( turnsViews[1].getText().toString()   ); report.append( ' ' ); report.append( resources.getString(R.string.turns)); report.append( '\n' );
			report.append( resources.getString(R.string.header_kt_report) + ": " ); report.append( ktViews[1].getText().toString() );                           report.append( '\n' );
			report.append( resources.getString(R.string.header_qmin_report) + ": " ); report.append( qminViews[1].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm_2)); report.append( '\n' );
			report.append( resources.getString(R.string.header_dmin_report) + ": " ); report.append( dminViews[1].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm)); report.append( '\n' );
			report.append( resources.getString(R.string.header_dsel_report) + ": " ); report.append( dselEdits[1].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm)); report.append( '\n' );
			report.append( resources.getString(R.string.header_kzap_report) + ": " ); report.append( kzapViews[1].getText().toString() );                           report.append( '\n' );
		}
		
		if ( kzapViews[2].getText().charAt(0) != '-' ) {
			report.append( '\n' ); report.append( resources.getString(R.string.table_w22_portrait) ); report.append(":\n");
			report.append( resources.getString(R.string.header_u_report) + ": " ); report.append( voltageEdits[2].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.v));   report.append( '\n' );
			report.append( resources.getString(R.string.header_i_report) + ": " ); report.append( currentEdits[2].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.amp));  report.append( '\n' );
			report.append( resources.getString(R.string.header_s_report) + ": " ); report.append( sViews[2].getText().toString()       ); report.append( ' ' ); report.append( resources.getString(R.string.va));   report.append( '\n' );
			report.append( resources.getString(R.string.header_n_report) + ": " ); report.append( turnsViews[2].getText().toString()   ); report.append( ' ' ); report.append( resources.getString(R.string.turns)); report.append( '\n' );
			report.append( resources.getString(R.string.header_kt_report) + ": " ); report.append( ktViews[2].getText().toString() );                           report.append( '\n' );
			report.append( resources.getString(R.string.header_qmin_report) + ": " ); report.append( qminViews[2].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm_2)); report.append( '\n' );
			report.append( resources.getString(R.string.header_dmin_report) + ": " ); report.append( dminViews[2].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm)); report.append( '\n' );
			report.append( resources.getString(R.string.header_dsel_report) + ": " ); report.append( dselEdits[2].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm)); report.append( '\n' );
			report.append( resources.getString(R.string.header_kzap_report) + ": " ); report.append( kzapViews[2].getText().toString() );                           report.append( '\n' );
		}
		
		if ( kzapViews[3].getText().charAt(0) != '-' ) {
			report.append( '\n' ); report.append( resources.getString(R.string.table_w23_portrait) ); report.append(":\n");
			report.append( resources.getString(R.string.header_u_report) + ": " ); report.append( voltageEdits[3].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.v));   report.append( '\n' );
			report.append( resources.getString(R.string.header_i_report) + ": " ); report.append( currentEdits[3].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.amp));  report.append( '\n' );
			report.append( resources.getString(R.string.header_s_report) + ": " ); report.append( sViews[3].getText().toString()       ); report.append( ' ' ); report.append( resources.getString(R.string.va));   report.append( '\n' );
			report.append( resources.getString(R.string.header_n_report) + ": " ); report.append( turnsViews[3].getText().toString()   ); report.append( ' ' ); report.append( resources.getString(R.string.turns)); report.append( '\n' );
			report.append( resources.getString(R.string.header_kt_report) + ": " ); report.append( ktViews[3].getText().toString() );                           report.append( '\n' );
			report.append( resources.getString(R.string.header_qmin_report) + ": " ); report.append( qminViews[3].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm_2)); report.append( '\n' );
			report.append( resources.getString(R.string.header_dmin_report) + ": " ); report.append( dminViews[3].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm)); report.append( '\n' );
			report.append( resources.getString(R.string.header_dsel_report) + ": " ); report.append( dselEdits[3].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm)); report.append( '\n' );
			report.append( resources.getString(R.string.header_kzap_report) + ": " ); report.append( kzapViews[3].getText().toString() );                           report.append( '\n' );
		}
		
		if ( kzapViews[4].getText().charAt(0) != '-' ) {
			report.append( '\n' ); report.append( resources.getString(R.string.table_w24_portrait) ); report.append(":\n");
			report.append( resources.getString(R.string.header_u_report) + ": " ); report.append( voltageEdits[4].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.v));   report.append( '\n' );
			report.append( resources.getString(R.string.header_i_report) + ": " ); report.append( currentEdits[4].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.amp));  report.append( '\n' );
			report.append( resources.getString(R.string.header_s_report) + ": " ); report.append( sViews[4].getText().toString()       ); report.append( ' ' ); report.append( resources.getString(R.string.va));   report.append( '\n' );
			report.append( resources.getString(R.string.header_n_report) + ": " ); report.append( turnsViews[4].getText().toString()   ); report.append( ' ' ); report.append( resources.getString(R.string.turns)); report.append( '\n' );
			report.append( resources.getString(R.string.header_kt_report) + ": " ); report.append( ktViews[4].getText().toString() );                           report.append( '\n' );
			report.append( resources.getString(R.string.header_qmin_report) + ": " ); report.append( qminViews[4].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm_2)); report.append( '\n' );
			report.append( resources.getString(R.string.header_dmin_report) + ": " ); report.append( dminViews[4].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm)); report.append( '\n' );
			report.append( resources.getString(R.string.header_dsel_report) + ": " ); report.append( dselEdits[4].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm)); report.append( '\n' );
			report.append( resources.getString(R.string.header_kzap_report) + ": " ); report.append( kzapViews[4].getText().toString() );                           report.append( '\n' );
		}
		
		if ( kzapViews[5].getText().charAt(0) != '-' ) {
			report.append( '\n' ); report.append( resources.getString(R.string.table_w25_portrait) ); report.append(":\n");
			report.append( resources.getString(R.string.header_u_report) + ": " ); report.append( voltageEdits[5].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.v));   report.append( '\n' );
			report.append( resources.getString(R.string.header_i_report) + ": " ); report.append( currentEdits[5].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.amp));  report.append( '\n' );
			report.append( resources.getString(R.string.header_s_report) + ": " ); report.append( sViews[5].getText().toString()       ); report.append( ' ' ); report.append( resources.getString(R.string.va));   report.append( '\n' );
			report.append( resources.getString(R.string.header_n_report) + ": " ); report.append( turnsViews[5].getText().toString()   ); report.append( ' ' ); report.append( resources.getString(R.string.turns)); report.append( '\n' );
			report.append( resources.getString(R.string.header_kt_report) + ": " ); report.append( ktViews[5].getText().toString() );                           report.append( '\n' );
			report.append( resources.getString(R.string.header_qmin_report) + ": " ); report.append( qminViews[5].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm_2)); report.append( '\n' );
			report.append( resources.getString(R.string.header_dmin_report) + ": " ); report.append( dminViews[5].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm)); report.append( '\n' );
			report.append( resources.getString(R.string.header_dsel_report) + ": " ); report.append( dselEdits[5].getText().toString() ); report.append( ' ' ); report.append( resources.getString(R.string.mm)); report.append( '\n' );
			report.append( resources.getString(R.string.header_kzap_report) + ": " ); report.append( kzapViews[5].getText().toString() );                           report.append( '\n' );
		}
		
		// loadSum and fillingSum are the rounded totals shown in the summary table.
		report.append( '\n' ); report.append( resources.getString(R.string.report_summary_load) );   report.append( ": " ); report.append( loadSum );    report.append( ' ' ); report.append( resources.getString(R.string.va) ); report.append( '\n' );
		report.append( resources.getString(R.string.report_summary_filling) ); report.append( ": " ); report.append( fillingSum );                                                                                        report.append( '\n' );
				
		// Uses the same comparisons as the summary notes in recalculate. The warnings block
		// appears only when at least one limit is exceeded, with one line for each limit exceeded.
		if ( (power < loadSum) || (kcu < fillingSum) ) {
			report.append( '\n' );
			report.append( resources.getString(R.string.report_warnings) ); report.append( ":\n" );
			if (power < loadSum) {
				report.append( resources.getString(R.string.report_warning_power) ); report.append( '\n' );
			}
			if (kcu < fillingSum) {
				report.append( resources.getString(R.string.report_warning_filling) ); report.append( '\n' );
			}
		}
		
		// Plain-text clip labelled for the app. Setting it replaces whatever the clipboard held
		// before, and a short toast confirms the copy.
		ClipboardManager cbMgr = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		cbMgr.setPrimaryClip( ClipData.newPlainText( "TransCalc report", report.toString() ) );
		Toast.makeText( this, R.string.report_copied_to_cb, Toast.LENGTH_SHORT ).show();
	}
	
	
	
	/**
	 * Every committed edit to any watched field recomputes the whole screen, not only the cells
	 * that depend on the changed field.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		recalculate();
	}

	/**
	 * Required by TextWatcher. All work happens in afterTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	// Cell styles: 1 - normal, 2 - invalid value, 3 - winding input out of range
	protected void recalculate() {
		// Reads all ten core inputs on every call before any checks, so the fields always mirror
		// the current text even when a value is rejected.
		freq = FieldUtils.parseEditTextNumber(freqEdit);
		bm   = FieldUtils.parseEditTextNumber(bmEdit);
		coreA = FieldUtils.parseEditTextNumber(coreAEdit);
		coreB = FieldUtils.parseEditTextNumber(coreBEdit);
		windowC = FieldUtils.parseEditTextNumber(windowCEdit);
		windowD = FieldUtils.parseEditTextNumber(windowDEdit);
		currentDensity = FieldUtils.parseEditTextNumber(jEdit);
		kcu = FieldUtils.parseEditTextNumber(kcuEdit);
		ks  = FieldUtils.parseEditTextNumber(ksEdit);
		// The efficiency field is entered in percent, so 90 becomes 0.9 here and the range check
		// below allows 1 % to 100 %.
		kpd = FieldUtils.parseEditTextNumber(kpdEdit) * 0.01;
		
		// Copies the raw text rather than the parsed number, so the drawing labels show exactly
		// what was typed, including invalid entries.
		image1CoreAText.setText(coreAEdit.getText().toString());
		image1CoreBText.setText(coreBEdit.getText().toString());
		image1WindowCText.setText(windowCEdit.getText().toString());
		image1WindowDText.setText(windowDEdit.getText().toString());
		image2CoreAText.setText(coreAEdit.getText().toString());
		image2CoreBText.setText(coreBEdit.getText().toString());
		image2WindowCText.setText(windowCEdit.getText().toString());
		image2WindowDText.setText(windowDEdit.getText().toString());

		long n;
		boolean wrongValuesPresent = false;
		double u, i;
		
		// Each check styles its own cell and only sets the flag. Every range check runs, so all
		// bad fields are marked at once rather than only the first.
		if ((freq < 0.1) || (freq > 1000000.0)) {
			FieldUtils.applyCellStyle(this, freqEdit, 2);
			wrongValuesPresent = true;
		} else {
			FieldUtils.applyCellStyle(this, freqEdit, 1);
		}
		
		if ((bm < 0.01) || (bm > 10.0)) {
			FieldUtils.applyCellStyle(this, bmEdit, 2);
			wrongValuesPresent = true;
		} else {
			FieldUtils.applyCellStyle(this, bmEdit, 1);
		}
		
		if ((coreA < 1.0) || (coreA > 1000.0) ) {
			FieldUtils.applyCellStyle(this, coreAEdit, 2);
			wrongValuesPresent = true;
		} else {
			FieldUtils.applyCellStyle(this, coreAEdit, 1);
		}
		
		if ((coreB < 1.0) || (coreB > 1000.0) ) {
			FieldUtils.applyCellStyle(this, coreBEdit, 2);
			wrongValuesPresent = true;
		} else {
			FieldUtils.applyCellStyle(this, coreBEdit, 1);
		}
		
		if ((windowC < 1.0) || (windowC > 1000.0) ) {
			FieldUtils.applyCellStyle(this, windowCEdit, 2);
			wrongValuesPresent = true;
		} else {
			FieldUtils.applyCellStyle(this, windowCEdit, 1);
		}
		
		if ((windowD < 1.0) || (windowD > 1000.0) ) {
			FieldUtils.applyCellStyle(this, windowDEdit, 2);
			wrongValuesPresent = true;
		} else {
			FieldUtils.applyCellStyle(this, windowDEdit, 1);
		}
		
		if ((currentDensity < 0.1) || (currentDensity > 100)) {
			FieldUtils.applyCellStyle(this, jEdit, 2);
			wrongValuesPresent = true;
		} else {
			FieldUtils.applyCellStyle(this, jEdit, 1);
		}
		
		if ((kcu < 0.01) || (kcu > 1.0) ) {
			FieldUtils.applyCellStyle(this, kcuEdit, 2);
			wrongValuesPresent = true;
		} else {
			FieldUtils.applyCellStyle(this, kcuEdit, 1);
		}
		
		if ((ks < 0.01) || (ks > 1.0) ) {
			FieldUtils.applyCellStyle(this, ksEdit, 2);
			wrongValuesPresent = true;
		} else {
			FieldUtils.applyCellStyle(this, ksEdit, 1);
		}
		
		if ((kpd < 0.01) || (kpd > 1.0) ) {
			FieldUtils.applyCellStyle(this, kpdEdit, 2);
			wrongValuesPresent = true;
		} else {
			FieldUtils.applyCellStyle(this, kpdEdit, 1);
		}
		
		// Results are computed only when all ten core inputs pass. Otherwise clearResults blanks
		// every output, including the winding tables.
		if (wrongValuesPresent == false) {
			// Areas in mm². Worked example: a=20, b=30, c=12, d=30 gives qcore=600 and qwin=360.
			qcore = coreA * coreB;
			qwin = windowC * windowD;
			// The 1e-6 turns the mm² product into m². With qcore=600, qwin=360, J=2.5, f=50,
			// B=1.0, kcu=0.3 and ks=0.98, power is 2.22·0.216·2.5·50·1.0·0.3·0.98 ≈ 17.6 VA.
			power = 2.22 * qcore * qwin * currentDensity * 1e-6 * freq * bm * kcu * ks;
			// Volts per turn from the core cross-section. In the same example this is
			// 4.44·600e-6·50·1.0·0.98 ≈ 0.1305 V per turn.
			uw = 4.44 * qcore * 1e-6 * freq * bm * ks;
			// Rounding happens after power and uw have been computed, so both come from unrounded
			// areas. Every later use of qwin and uw, including the fill factors and turn counts,
			// sees the rounded values.
			qcore = FieldUtils.roundToStep(qcore, 10.0);
			qwin = FieldUtils.roundToStep(qwin, 10.0);
			power = FieldUtils.roundToStep(power, 10.0);
			uw = FieldUtils.roundToStep(uw, 10000.0);
			qcoreText.setText(String.valueOf(qcore));
			qwinText.setText(String.valueOf(qwin));
			scoreText.setText(String.valueOf(power));
			uturnText.setText(String.valueOf(uw));
			// Both totals restart on every call and are built up over the windings below.
			loadSum = 0.0;
			fillingSum = 0.0;
			
			// Stays 0 for any secondary whose voltage fails its check, and the turns-ratio loop
			// for the primary skips those entries.
			long [] windingTurns = new long[6];
			
			// Secondaries only. The primary at index 0 depends on their total load and is handled
			// after this loop.
			for (int a = 1; a < 6; a++) {
				u = FieldUtils.parseEditTextNumber(voltageEdits[a]);
				// Style 3 marks an out-of-range winding input. n is reset to 0 so this winding's
				// fill factor below stays 0 and is not shown.
				if ((u < 0.01) || (u > 100000)) {
					FieldUtils.applyCellStyle(this, voltageEdits[a], 3);
					n = 0;
					turnsViews[a].setText(R.string.default_result);
				} else {
					FieldUtils.applyCellStyle(this, voltageEdits[a], 1);
					// Rounds up so the winding reaches at least the requested voltage. With uw ≈
					// 0.1305, a 12 V winding needs 12/0.1305 ≈ 91.9 turns, which becomes 92.
					n = (long) Math.ceil( u / uw );
					windingTurns[a] = n;
					turnsViews[a].setText(String.valueOf(n));
				}
				
				i = FieldUtils.parseEditTextNumber(currentEdits[a]);
				// When the current is out of range, the wire-diameter cell is set back to normal
				// style so an old error mark does not stay on it. Its wire cells return to the
				// default text and this winding adds nothing to fillingSum.
				if ((i < 0.01) || (i > 10000)) {
					FieldUtils.applyCellStyle(this, currentEdits[a], 3);
					FieldUtils.applyCellStyle(this, dselEdits[a], 1);
					qminViews[a].setText(R.string.default_result);
					dminViews[a].setText(R.string.default_result);
					kzapViews[a].setText(R.string.default_result);
				} else {
					FieldUtils.applyCellStyle(this, currentEdits[a], 1);
					// Minimum copper area in mm² from current density, and the diameter of a
					// circle with that area, since 1.2732 is close to 4/π. For 1.0 A at 2.5 A/mm²,
					// qmin=0.4 and dmin=√(0.509) ≈ 0.714 mm.
					double qmin = i / currentDensity;
					double dmin = Math.sqrt( 1.2732 * qmin );
					double kzap = 0, dsel = FieldUtils.parseEditTextNumber(dselEdits[a]);
					// The chosen diameter must be at least dmin and at most 1000. Otherwise the
					// field is marked invalid and kzap stays 0.
					if ((dsel < dmin) || (dsel > 1000)) {
						FieldUtils.applyCellStyle(this, dselEdits[a], 2);
					} else {
						FieldUtils.applyCellStyle(this, dselEdits[a], 1);
						// Share of the window taken by this winding: the area of one wire (0.7854
						// is close to π/4) times the turns, divided by qwin. With dsel=0.75, n=92
						// and qwin=360, this gives 0.4418·92/360 ≈ 0.113.
						kzap = 0.7854 * dsel * dsel * n / qwin;
					}
					qminViews[a].setText(String.format("%.3f", qmin));
					dminViews[a].setText(String.format("%.3f", dmin));
					// kzap is 0 when the diameter was rejected or the voltage gave n=0. In both
					// cases the cell shows the default text and fillingSum grows by 0.
					if (kzap > 0) {
						kzapViews[a].setText(String.format("%.3f", kzap));
					} else {
						kzapViews[a].setText(R.string.default_result);
					}
					fillingSum += kzap;
				}
				
				// This test needs only both values to be positive, not to pass the range checks
				// above. u and i are read fresh on every pass, so no value carries over to the
				// next winding.
				if ((u > 0) && (i > 0)) {
					double sVal = u * i;
					sViews[a].setText( String.format("%.2f", sVal) );
					loadSum += sVal;
				} else {
					sViews[a].setText( R.string.default_result );
				}
			}
			
			// Primary winding power needed to supply the secondary load
			double primaryPower;
			if (loadSum > 0) {
				// The primary must supply the secondary load divided by efficiency. For a 12 VA
				// load at kpd 0.9, this is about 13.33 VA.
				primaryPower = FieldUtils.roundToStep((loadSum / kpd), 10.0);
				sViews[0].setText( String.valueOf(primaryPower) );
			} else {
				sViews[0].setText( R.string.default_result );
				primaryPower = 0.0;
			}
			// u is reused here for the primary voltage typed in voltageEdits[0].
			u = FieldUtils.parseEditTextNumber(voltageEdits[0]);
			// An invalid primary voltage blanks every primary output and every turns ratio,
			// because all of them depend on the primary turn count.
			if ((u < 0.01) || (u > 100000)) {
				FieldUtils.applyCellStyle(this, voltageEdits[0], 3);
				FieldUtils.applyCellStyle(this, dselEdits[0], 1);
				currentEdits[0].setText( R.string.default_result );
				turnsViews[0].setText( R.string.default_result );
				qminViews[0].setText( R.string.default_result );
				dminViews[0].setText( R.string.default_result );
				kzapViews[0].setText( R.string.default_result );
				for (int j = 1; j < 6; j++) {
					ktViews[j].setText( R.string.default_result );
				}
			} else {
				FieldUtils.applyCellStyle(this, voltageEdits[0], 1);
				// Primary turns follow the same round-up rule as the secondaries. A 220 V primary
				// at 0.1305 V per turn needs 1686 turns.
				n = (long) Math.ceil( u / uw );
				if (primaryPower > 0) {
					// The primary current is derived, not typed. 13.33 VA at 220 V gives about
					// 0.0606 A, which then sizes the primary wire the same way as a secondary.
					i = primaryPower / u;
					double qmin = i / currentDensity;
					double dmin = Math.sqrt( 1.2732 * qmin );
					double kzap = 0, dsel = FieldUtils.parseEditTextNumber(dselEdits[0]);
					if ((dsel < dmin) || (dsel > 1000)) {
						FieldUtils.applyCellStyle(this, dselEdits[0], 2);
					} else {
						FieldUtils.applyCellStyle(this, dselEdits[0], 1);
						kzap = 0.7854 * dsel * dsel * n / qwin;
						// Only a primary diameter that passes the check adds to the fill total.
						fillingSum += kzap;
					}
					// Overwrites the rounded value written above with a two-decimal form. When
					// the primary voltage is out of range, that value stays.
					sViews[0].setText( String.format("%.2f", primaryPower) );
					currentEdits[0].setText( String.format("%.2f", i) );
					qminViews[0].setText( String.format("%.3f", qmin) );
					dminViews[0].setText( String.format("%.3f", dmin) );
					if (kzap > 0) {
						kzapViews[0].setText( String.format("%.3f", kzap) );
					} else {
						kzapViews[0].setText( R.string.default_result );
					}
				} else {
					// With no secondary load there is no primary power, so every load-dependent
					// primary cell is blank. The turn count is still shown below.
					sViews[0].setText( R.string.default_result );
					currentEdits[0].setText( R.string.default_result );
					qminViews[0].setText( R.string.default_result );
					dminViews[0].setText( R.string.default_result );
					kzapViews[0].setText( R.string.default_result );
				}
				turnsViews[0].setText( String.format("%d", n) );
				// n is positive here for any positive uw, because u is at least 0.01 and the count
				// rounds up. When n is not positive, the turns-ratio cells keep their previous
				// text.
				if (n > 0) {
					for (int j = 1; j < 6; j++) {
						if (windingTurns[j] > 0) {
							// Primary-to-secondary turns ratio. 1686 primary turns against 92
							// secondary turns gives about 18.33.
							ktViews[j].setText( String.valueOf(FieldUtils.roundToStep( (double) n / windingTurns[j], 100.0 )) );
						} else {
							ktViews[j].setText( R.string.default_result );
						}
					}
				}
			}
			
			// Rounding comes last, so primaryPower above used the unrounded load sum.
			loadSum = FieldUtils.roundToStep(loadSum, 10.0);
			fillingSum = FieldUtils.roundToStep(fillingSum, 1000.0);
			
			loadActText.setText( String.valueOf(loadSum) );
			fillingActText.setText( String.valueOf(fillingSum) );
			// The limits shown next to the totals are the rated power and the copper fill factor
			// typed by the user.
			loadMaxText.setText( String.valueOf(power) );
			fillingMaxText.setText( String.valueOf(kcu) );
			
			// The comparison uses >=, so a total exactly equal to its limit is still reported as
			// fine.
			if (power >= loadSum) {
				loadNoteText.setText(R.string.table_summary_ok);
				loadActText.setTextColor(ContextCompat.getColor(this, R.color.good_result));
			} else {
				loadNoteText.setText(R.string.table_summary_err);
				loadActText.setTextColor(ContextCompat.getColor(this, R.color.bad_result));
			}
			if (kcu >= fillingSum) {
				fillingNoteText.setText(R.string.table_summary_ok);
				fillingActText.setTextColor(ContextCompat.getColor(this, R.color.good_result));
			} else {
				fillingNoteText.setText(R.string.table_summary_err);
				fillingActText.setTextColor(ContextCompat.getColor(this, R.color.bad_result));
			}
			
		} else {
			clearResults();
		}
	}
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classical_trans);

        // Per-activity preference file, written only by onDestroy.
        prefs = getPreferences(Context.MODE_PRIVATE);
        setSupportActionBar( findViewById(R.id.toolbar) );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        image1CoreAText = findViewById(R.id.tv_classical_image_1_a);
        image1CoreBText = findViewById(R.id.tv_classical_image_1_b);
        image1WindowCText = findViewById(R.id.tv_classical_image_1_c);
        image1WindowDText = findViewById(R.id.tv_classical_image_1_d);
        
        image2CoreAText = findViewById(R.id.tv_classical_image_2_a);
        image2CoreBText = findViewById(R.id.tv_classical_image_2_b);
        image2WindowCText = findViewById(R.id.tv_classical_image_2_c);
        image2WindowDText = findViewById(R.id.tv_classical_image_2_d);
        
        qcoreText = findViewById(R.id.text_result_qcore);
        qwinText = findViewById(R.id.text_result_qwin);
        scoreText = findViewById(R.id.text_result_score);
        uturnText = findViewById(R.id.text_result_uturn);
		
        freqEdit  = findViewById(R.id.edit_freq);
        bmEdit    = findViewById(R.id.edit_core_bm);
        
        coreAEdit     = findViewById(R.id.edit_core_a);
        coreBEdit     = findViewById(R.id.edit_core_b);
        windowCEdit   = findViewById(R.id.edit_window_c);
        windowDEdit   = findViewById(R.id.edit_window_d);
        jEdit         = findViewById(R.id.edit_j);
        kcuEdit       = findViewById(R.id.edit_kcu);
        ksEdit        = findViewById(R.id.edit_ks);
        kpdEdit       = findViewById(R.id.edit_kpd);
		
        // Factory defaults for the material fields. Stored values parsed below overwrite them when
        // present.
        bmEdit.setText("1.0");
        ksEdit.setText("0.98");
        jEdit.setText("2.5");
        kpdEdit.setText("90.0");
        kcuEdit.setText("0.3");
		
        // A missing key yields an empty string for parseNumber. Only a result above zero replaces
        // a default, so a zero stored after an invalid session leaves the default or empty field
        // in place.
        final double storedFreq              = FieldUtils.parseNumber(prefs.getString("freq", ""));
		final double storedBm                = FieldUtils.parseNumber(prefs.getString("bm", ""));
		final double storedCoreA             = FieldUtils.parseNumber(prefs.getString("core_a", ""));
		final double storedCoreB             = FieldUtils.parseNumber(prefs.getString("core_b", ""));
		final double storedWindowC           = FieldUtils.parseNumber(prefs.getString("window_c", ""));
		final double storedWindowD           = FieldUtils.parseNumber(prefs.getString("window_d", ""));
		final double storedCurrentDensity    = FieldUtils.parseNumber(prefs.getString("j", ""));
		final double storedKcu               = FieldUtils.parseNumber(prefs.getString("kcu", ""));
		final double storedKs                = FieldUtils.parseNumber(prefs.getString("ks", ""));
		final double storedKpd               = FieldUtils.parseNumber(prefs.getString("kpd", ""));
		
        if (storedFreq > 0.0) freqEdit.setText(String.valueOf(storedFreq));
		if (storedBm > 0.0) bmEdit.setText(String.valueOf(storedBm));
		if (storedCoreA > 0.0) coreAEdit.setText(String.valueOf(storedCoreA));
		if (storedCoreB > 0.0) coreBEdit.setText(String.valueOf(storedCoreB));
		if (storedWindowC > 0.0) windowCEdit.setText(String.valueOf(storedWindowC));
		if (storedWindowD > 0.0) windowDEdit.setText(String.valueOf(storedWindowD));
		if (storedCurrentDensity > 0.0) jEdit.setText(String.valueOf(storedCurrentDensity));
		if (storedKcu > 0.0) kcuEdit.setText(String.valueOf(storedKcu));
		if (storedKs > 0.0) ksEdit.setText(String.valueOf(storedKs));
		if (storedKpd > 0.0)kpdEdit.setText(String.valueOf(storedKpd));
		
		// The core-field watchers are added after the stored values are set, so those setText
		// calls do not start recalculate. That matters because the winding arrays recalculate
		// reads do not exist until further down.
		freqEdit.addTextChangedListener(this);
        bmEdit.addTextChangedListener(this);
        coreAEdit.addTextChangedListener(this);
        coreBEdit.addTextChangedListener(this);
        windowCEdit.addTextChangedListener(this);
        windowDEdit.addTextChangedListener(this);
        jEdit.addTextChangedListener(this);
        kcuEdit.addTextChangedListener(this);
        ksEdit.addTextChangedListener(this);
        kpdEdit.addTextChangedListener(this);
        
        // Confirming the reset clears the winding entries and core dimensions and restores the
        // material defaults. Each setText fires the watcher, so the screen recalculates as the
        // fields change. currentEdits[0] is skipped because recalculate owns it.
        DialogInterface.OnClickListener resetDialogListener = new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		switch (which) {
        		case DialogInterface.BUTTON_POSITIVE:
					for (int i = 0; i < 6; i++) {
						voltageEdits[i].setText("");
						if (i != 0) currentEdits[i].setText("");
						dselEdits[i].setText("");
					}
					freqEdit.setText("");
					coreAEdit.setText("");
					coreBEdit.setText("");
					windowCEdit.setText("");
					windowDEdit.setText("");
					bmEdit.setText("1.0");
					ksEdit.setText("0.98");
					jEdit.setText("2.5");
					kpdEdit.setText("90.0");
					kcuEdit.setText("0.3");
        			break;
        			
        		case DialogInterface.BUTTON_NEGATIVE:
        			dialog.cancel();
        			break;
        		}
        	}
        };
        
        // The builder is shown again on each tap of the reset button. It is not rebuilt.
        resetDialog = new AlertDialog.Builder(this);
        resetDialog.setPositiveButton(R.string.reset_yes, resetDialogListener);
        resetDialog.setNegativeButton(R.string.reset_cancel, resetDialogListener);
        resetDialog.setTitle(R.string.confirmation);
        resetDialog.setMessage(R.string.reset_message);
        resetDialog.create();
        
        findViewById(R.id.button_classical_reset).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		resetDialog.show();
        	}
        });
        
        // Clears only the winding inputs, with no confirmation. Core and material inputs stay as
        // they are.
        findViewById(R.id.button_clean_windings_2).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		for (int i = 0; i < 6; i++) {
					voltageEdits[i].setText("");
					if (i != 0) currentEdits[i].setText("");
					dselEdits[i].setText("");
				}
        	}
        });
        
        loadActText = findViewById(R.id.text_result_load_act);
        loadMaxText = findViewById(R.id.text_result_load_max);
        loadNoteText = findViewById(R.id.text_result_load_note);
        
        fillingActText = findViewById(R.id.text_result_filling_act);
        fillingMaxText = findViewById(R.id.text_result_filling_max);
        fillingNoteText = findViewById(R.id.text_result_filling_note);
        
        // Each array is filled from the layout in winding order: primary first, then the five
        // secondaries.
        sViews = new TextView [6];
        turnsViews = new TextView [6];
        qminViews = new TextView [6];
        dminViews = new TextView [6];
        kzapViews = new TextView [6];
        ktViews = new TextView [6];
        
        sViews[0] = findViewById(R.id.text_s11);
        sViews[1] = findViewById(R.id.text_s21);
        sViews[2] = findViewById(R.id.text_s22);
        sViews[3] = findViewById(R.id.text_s23);
        sViews[4] = findViewById(R.id.text_s24);
        sViews[5] = findViewById(R.id.text_s25);
        
        turnsViews[0] = findViewById(R.id.text_n11);
        turnsViews[1] = findViewById(R.id.text_n21);
        turnsViews[2] = findViewById(R.id.text_n22);
        turnsViews[3] = findViewById(R.id.text_n23);
        turnsViews[4] = findViewById(R.id.text_n24);
        turnsViews[5] = findViewById(R.id.text_n25);
        
        qminViews[0] = findViewById(R.id.text_q11);
        qminViews[1] = findViewById(R.id.text_q21);
        qminViews[2] = findViewById(R.id.text_q22);
        qminViews[3] = findViewById(R.id.text_q23);
        qminViews[4] = findViewById(R.id.text_q24);
        qminViews[5] = findViewById(R.id.text_q25);
        				
        dminViews[0] = findViewById(R.id.text_d11);
        dminViews[1] = findViewById(R.id.text_d21);
        dminViews[2] = findViewById(R.id.text_d22);
        dminViews[3] = findViewById(R.id.text_d23);
        dminViews[4] = findViewById(R.id.text_d24);
        dminViews[5] = findViewById(R.id.text_d25);
        
        kzapViews[0] = findViewById(R.id.text_kzap11);
        kzapViews[1] = findViewById(R.id.text_kzap21);
        kzapViews[2] = findViewById(R.id.text_kzap22);
        kzapViews[3] = findViewById(R.id.text_kzap23);
        kzapViews[4] = findViewById(R.id.text_kzap24);
        kzapViews[5] = findViewById(R.id.text_kzap25);
        
        ktViews[0] = findViewById(R.id.text_kt11);
        ktViews[1] = findViewById(R.id.text_kt21);
        ktViews[2] = findViewById(R.id.text_kt22);
        ktViews[3] = findViewById(R.id.text_kt23);
        ktViews[4] = findViewById(R.id.text_kt24);
        ktViews[5] = findViewById(R.id.text_kt25);
        
        voltageEdits = new EditText [6];
        currentEdits = new EditText [6];
        dselEdits = new EditText [6];
        
        voltageEdits[0] = findViewById(R.id.edit_u11);
        voltageEdits[1] = findViewById(R.id.edit_u21);
        voltageEdits[2] = findViewById(R.id.edit_u22);
        voltageEdits[3] = findViewById(R.id.edit_u23);
        voltageEdits[4] = findViewById(R.id.edit_u24);
        voltageEdits[5] = findViewById(R.id.edit_u25);
        
        currentEdits[0] = findViewById(R.id.edit_i11);
        currentEdits[1] = findViewById(R.id.edit_i21);
        currentEdits[2] = findViewById(R.id.edit_i22);
        currentEdits[3] = findViewById(R.id.edit_i23);
        currentEdits[4] = findViewById(R.id.edit_i24);
        currentEdits[5] = findViewById(R.id.edit_i25);
        
        dselEdits[0] = findViewById(R.id.edit_dsel11);
        dselEdits[1] = findViewById(R.id.edit_dsel21);
        dselEdits[2] = findViewById(R.id.edit_dsel22);
        dselEdits[3] = findViewById(R.id.edit_dsel23);
        dselEdits[4] = findViewById(R.id.edit_dsel24);
        dselEdits[5] = findViewById(R.id.edit_dsel25);
        
        // Winding fields are restored from the raw text saved in onDestroy. An empty string is the
        // default for a missing key.
        voltageEdits[0].setText( prefs.getString("u0", "") );
        voltageEdits[1].setText( prefs.getString("u1", "") );
        voltageEdits[2].setText( prefs.getString("u2", "") );
        voltageEdits[3].setText( prefs.getString("u3", "") );
        voltageEdits[4].setText( prefs.getString("u4", "") );
        voltageEdits[5].setText( prefs.getString("u5", "") );
        currentEdits[1].setText( prefs.getString("i1", "") );
        currentEdits[2].setText( prefs.getString("i2", "") );
        currentEdits[3].setText( prefs.getString("i3", "") );
        currentEdits[4].setText( prefs.getString("i4", "") );
        currentEdits[5].setText( prefs.getString("i5", "") );
        dselEdits[0].setText( prefs.getString("dsel0", "") );
        dselEdits[1].setText( prefs.getString("dsel1", "") );
        dselEdits[2].setText( prefs.getString("dsel2", "") );
        dselEdits[3].setText( prefs.getString("dsel3", "") );
        dselEdits[4].setText( prefs.getString("dsel4", "") );
        dselEdits[5].setText( prefs.getString("dsel5", "") );
        
        // Watchers are attached after the restored text is set, so restoring does not start one
        // recalculate per field.
        for (int i=0; i<6; i++) {
        	voltageEdits[i].addTextChangedListener(this);
        	if (i != 0) currentEdits[i].addTextChangedListener(this);
        	dselEdits[i].addTextChangedListener(this);
        }
        
        // Starts every output at its default text. onStart runs next and performs the first real
        // calculation on the restored inputs.
        clearResults();
        
		// Requests a banner ad for the ad view declared in the layout.
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdView adViewLayout = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adViewLayout.loadAd(adRequest);
    }
    
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the shared menu with help, about, exit, clipboard and profile entries.
		getMenuInflater().inflate(R.menu.inner_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	protected void onDestroy() {
		// Saves the parsed core values rather than the field text, and the winding fields as raw
		// text. commit writes synchronously, so the values are on disk before the activity is torn
		// down.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("freq",               String.valueOf(freq));
		editor.putString("bm",                 String.valueOf(bm));
		editor.putString("core_a",             String.valueOf(coreA));
		editor.putString("core_b",             String.valueOf(coreB));
		editor.putString("window_c",           String.valueOf(windowC));
		editor.putString("window_d",           String.valueOf(windowD));
		editor.putString("j",                  String.valueOf(currentDensity));
		editor.putString("kcu",                String.valueOf(kcu));
		editor.putString("ks",                 String.valueOf(ks));
		// Converts back to percent so that onCreate puts the value into the field in the unit the
		// field expects: 0.9 is saved as 90.0.
		editor.putString("kpd",                String.valueOf(kpd*100.0));
		editor.putString("u0",                 voltageEdits[0].getText().toString());
		editor.putString("u1",                 voltageEdits[1].getText().toString());
		editor.putString("u2",                 voltageEdits[2].getText().toString());
		editor.putString("u3",                 voltageEdits[3].getText().toString());
		editor.putString("u4",                 voltageEdits[4].getText().toString());
		editor.putString("u5",                 voltageEdits[5].getText().toString());
		editor.putString("i1",                 currentEdits[1].getText().toString());
		editor.putString("i2",                 currentEdits[2].getText().toString());
		editor.putString("i3",                 currentEdits[3].getText().toString());
		editor.putString("i4",                 currentEdits[4].getText().toString());
		editor.putString("i5",                 currentEdits[5].getText().toString());
		editor.putString("dsel0",              dselEdits[0].getText().toString());
		editor.putString("dsel1",              dselEdits[1].getText().toString());
		editor.putString("dsel2",              dselEdits[2].getText().toString());
		editor.putString("dsel3",              dselEdits[3].getText().toString());
		editor.putString("dsel4",              dselEdits[4].getText().toString());
		editor.putString("dsel5",              dselEdits[5].getText().toString());
		editor.commit();
		super.onDestroy();
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Each case that starts another screen first sets static state on that screen's class, and
		// then starts it with a plain Intent. The method always returns the superclass result,
		// even for items handled here.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
			
		case R.id.menu_item_help:
			// The help screen reads its topic from a static setter, so the topic must be set
			// before startActivity.
			HelpViewer.setTopic(1);
			intent = new Intent(this, HelpViewer.class);
			startActivity(intent);
			break;
			
		case R.id.menu_item_about:
			HelpViewer.setTopic(0);
			intent = new Intent(this, HelpViewer.class);
			startActivity(intent);
			break;
			
		case R.id.menu_item_exit:
			// Finishes this activity and all activities below it in the same task.
			ActivityCompat.finishAffinity(this);
			break;
			
		case R.id.menu_item_copy_to_clipboard:
			copyReport();
			break;
		
		case R.id.menu_item_save_profile:
			// Hands the raw field text over before the save screen starts. The argument order
			// matches the order onResume reads back from parts[2] to parts[29]: ten core fields, a
			// fixed "0", six voltages, five secondary currents and six diameters. The computed
			// primary current is not passed.
			SaveProfileActivity.saveProfile(
				freqEdit.getText().toString(),
				bmEdit.getText().toString(),
				coreAEdit.getText().toString(),
				coreBEdit.getText().toString(),
				windowCEdit.getText().toString(),
				windowDEdit.getText().toString(),
				jEdit.getText().toString(),
				kcuEdit.getText().toString(),
				ksEdit.getText().toString(),
				kpdEdit.getText().toString(),
				"0",
				voltageEdits[0].getText().toString(),
				voltageEdits[1].getText().toString(),
				voltageEdits[2].getText().toString(),
				voltageEdits[3].getText().toString(),
				voltageEdits[4].getText().toString(),
				voltageEdits[5].getText().toString(),
				currentEdits[1].getText().toString(),
				currentEdits[2].getText().toString(),
				currentEdits[3].getText().toString(),
				currentEdits[4].getText().toString(),
				currentEdits[5].getText().toString(),
				dselEdits[0].getText().toString(),
				dselEdits[1].getText().toString(),
				dselEdits[2].getText().toString(),
				dselEdits[3].getText().toString(),
				dselEdits[4].getText().toString(),
				dselEdits[5].getText().toString()
			);
			intent = new Intent(this, SaveProfileActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_item_load_profile:
			// Type 1 is the value this activity passes to the load screen. onResume later accepts
			// only profiles whose first field is trc_cls.
			LoadProfileActivity.setProfileType( 1 );
			intent = new Intent(this, LoadProfileActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Runs only when a profile was handed over since the last resume.
        if ((pendingProfile == null) || (hasPendingProfile == false)) return;
        // The flag is cleared before parsing, so a rejected profile is reported once and not
        // retried on the next resume.
        hasPendingProfile = false;
        // A profile is a semicolon-separated list. Element 0 must be trc_cls, element 1 a version
        // of 1 or 2, and element 30 the end marker, with fields 2 to 29 in between.
        final String [] parts = pendingProfile.split(";");
        Toast toast;
        // Fewer than 31 elements is rejected before any element is indexed. Extra elements after
        // index 30 are ignored.
        if (parts.length >= 31) {
        	if (parts[0].equals( "trc_cls" ) && parts[30].equals("end")) {
        		if (parts[1].equals("2") || parts[1].equals("1")) {
        			// Each setText fires the watcher, so the screen recalculates as the fields are
        			// filled.
        			freqEdit.setText(parts[2]);
        			bmEdit.setText(parts[3]);
        			coreAEdit.setText(parts[4]);
        			coreBEdit.setText(parts[5]);
        			windowCEdit.setText(parts[6]);
        			windowDEdit.setText(parts[7]);
        			jEdit.setText(parts[8]);
        			kcuEdit.setText(parts[9]);
        			ksEdit.setText(parts[10]);
        			kpdEdit.setText(parts[11]);
        			// parts[12] skipped
        			voltageEdits[0].setText(parts[13]);
        			voltageEdits[1].setText(parts[14]);
        			voltageEdits[2].setText(parts[15]);
        			voltageEdits[3].setText(parts[16]);
        			voltageEdits[4].setText(parts[17]);
        			voltageEdits[5].setText(parts[18]);
        			currentEdits[1].setText(parts[19]);
        			currentEdits[2].setText(parts[20]);
        			currentEdits[3].setText(parts[21]);
        			currentEdits[4].setText(parts[22]);
        			currentEdits[5].setText(parts[23]);
        			dselEdits[0].setText(parts[24]);
        			dselEdits[1].setText(parts[25]);
        			dselEdits[2].setText(parts[26]);
        			dselEdits[3].setText(parts[27]);
        			dselEdits[4].setText(parts[28]);
        			dselEdits[5].setText(parts[29]);
        			// Cleared only after a successful load. A rejected string stays in the field,
        			// but the cleared flag keeps it from being used again.
        			pendingProfile = null;
        			toast = Toast.makeText(this, R.string.load_profile_loaded, Toast.LENGTH_LONG);
        		} else {
        			// Versions other than 1 and 2 are refused, and the toast shows the version
        			// found.
        			toast = Toast.makeText(this, "Profile version incompatible (v." + parts[1] + ")", Toast.LENGTH_LONG);
        		}
        	} else {
        		toast = Toast.makeText(this, "Incorrect profile format (#4)", Toast.LENGTH_LONG);
        	}
        } else {
        	toast = Toast.makeText(this, "Incorrect profile format (#3)", Toast.LENGTH_LONG);
        }
        toast.show();
    }
	
	@Override
	protected void onStart() {
		// recalculate runs on every start, not only the first. On the first start this follows the
		// clearResults in onCreate, so restored inputs are computed as soon as the screen appears.
		super.onStart();
		recalculate();
	}

	/**
	 * Stores the profile for the next onResume of this activity. Because both fields are static,
	 * only the most recent profile set before that resume is applied.
	 */
	static void setPendingProfile(String profile) {
		hasPendingProfile = true;
		pendingProfile = profile;
	}
}
