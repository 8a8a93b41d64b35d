/*
 * Builds the terms screen: inflates the layout looked up by name, titles the header and renders
 * the synced text as HTML; when the code has no synced text, TranslationHelper gives "" and the
 * body stays empty.
 */
package be.obravia.smstiming.ui.registration.view;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import obravia.util.Res;

import be.obravia.smstiming.ui.general.STActivity;
import be.obravia.smstiming.util.TranslationHelper;
import be.obravia.smstiming.widget.PageHeader;

/**
 * Shows the terms and conditions from the synced translations.
 */
public class TermsActivity extends STActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.layout("registration_activity_terms"));
		((PageHeader) findViewById("page_header")).setText(getString("SLTERMS"));
		((TextView) findViewById("terms_text")).setText(Html.fromHtml(TranslationHelper.getTranslation("SLTERMSANDCONDITIONSTEXT")));
	}
}
