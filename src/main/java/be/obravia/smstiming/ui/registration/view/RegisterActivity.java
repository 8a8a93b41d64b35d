/*
 * Runs one profile form for two jobs: registering a new account, or editing the stored current
 * user. Integer config entries become BitSets that set each field's visibility, required flag,
 * background and margin. The views are built from these, filled from the stored user when one
 * exists, and wired to buttons. Submitting checks fields, picture, birthday and terms, then chains
 * two AsyncTasks: registerUser or updateUser, then a picture upload. Only after both succeed is
 * the user saved and QrCodeActivity opened or the screen closed, with mOnlyUpdateUser choosing the
 * mode throughout.
 */
package be.obravia.smstiming.ui.registration.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import obravia.helper.FacebookHelper;
import obravia.helper.ScreenHelper;
import obravia.helper.XMLConfigHelper;
import obravia.helper.analytics.TrackerHelper;
import obravia.util.App;
import obravia.util.Res;
import obravia.util.imageloader.ImageListener;
import obravia.util.imageloader.ImageLoader;

import be.obravia.smstiming.data.models.Gender;
import be.obravia.smstiming.data.models.User;
import be.obravia.smstiming.data.models.Visibility;
import be.obravia.smstiming.system.ApplicationController;
import be.obravia.smstiming.ui.general.STActivity;
import be.obravia.smstiming.ui.general.dialog.LoadingDialog;
import be.obravia.smstiming.ui.general.dialog.ResultDialog;
import be.obravia.smstiming.ui.information.view.ProfileActivity;
import be.obravia.smstiming.ui.registration.dialog.ChoosePictureSourceDialog;
import be.obravia.smstiming.ui.registration.util.UserImageHelper;
import be.obravia.smstiming.util.AsyncTaskResult;
import be.obravia.smstiming.util.CountriesUtil;
import be.obravia.smstiming.util.ImageUtil;
import be.obravia.smstiming.util.TranslationHelper;
import be.obravia.smstiming.web.api.ApiException;
import be.obravia.smstiming.web.api.ApiExceptionType;
import be.obravia.smstiming.widget.PageHeader;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class RegisterActivity extends STActivity {

	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell a camera result
	 * from a gallery result; they only need to differ from each other.
	 */
	private static final int CAM_REQUEST = 1313;
	private static final int SELECT_IMAGE = 1212;

	/**
	 * The birthday button shows the picked date as day/month/year, with the month made 1-based in
	 * showDate.
	 */
	private Button mBirthdayButton;
	private Button mMaleButton;
	private Button mFemaleButton;
	private ImageButton mPhotoButton;
	private EditText mobileEditText;
	private CheckBox postTimelineCheckBox;
	private CheckBox sendEmailCheckBox;
	private CheckBox acceptTermsCheckBox;
	/**
	 * Picture that will be uploaded after registering. It comes from the camera or gallery, from a
	 * downloaded profile picture, or at submit time from whatever the photo button is showing.
	 */
	private Bitmap userImage;
	/**
	 * True once a birthday was picked or prefilled; checkDateAndShowError reports incomplete
	 * fields when a required birthday has not been set.
	 */
	private boolean dateSet = false;
	/**
	 * One BitSet per config key such as register_email_field. Bit 0 shows the field, bit 1 makes
	 * it required, bits 4, 5 and 6 pick the top, middle or bottom background, and bit 6 or 7 adds
	 * a bottom margin.
	 */
	private Hashtable<String, BitSet> fieldBitSets = new Hashtable<String, BitSet>();
	private EditText firstNameEditText;
	private EditText lastNameEditText;
	private EditText lastName2EditText;
	private EditText nickNameEditText;
	private EditText emailEditText;
	private EditText idpassportEditText;
	private EditText phoneEditText;
	private ImageView genderImage;
	/**
	 * Stays Unknown until a gender button is pressed or a stored user is prefilled, and a required
	 * gender field fails validation while it is Unknown.
	 */
	private Gender selectedGender = Gender.Unknown;
	private Spinner visibilitySpinner;
	private Spinner countrySpinner;
	private EditText streetEditText;
	private EditText houseNumberEditText;
	private EditText boxEditText;
	private EditText postalCodeEditText;
	private EditText cityEditText;
	/**
	 * A year of 0 means no birthday yet: the date dialog then opens on today, and the submitted
	 * User gets new Date(0) instead of a real date.
	 */
	private int mYear = 0;
	/**
	 * Month is 0-based, as Calendar and DatePicker use it.
	 */
	private int mMonth;
	private int mDay;
	/**
	 * Country rows loaded by CountriesUtil. Column 0 is matched against the configured default
	 * country id and sent as countryId on register; column 1 is compared with the stored user's
	 * country in preFillValues. The list stays null when the country panel is hidden.
	 */
	private ArrayList<String[]> countries;
	private User currentUser;
	/**
	 * Set when a new picture arrives from camera or gallery, so onBackPressed asks to save even if
	 * no text field changed.
	 */
	private boolean pictureTaken;
	private ChoosePictureSourceDialog pictureDialog;
	private ResultDialog resultDialog;
	private TextView errorText;
	private ScrollView contentScroll;
	/**
	 * True when editing an existing profile. It comes from the onlyUpdateUser intent extra and is
	 * forced back to false in onCreate when the stored user has no id.
	 */
	private boolean mOnlyUpdateUser = false;
	LoadingDialog loadingDialog;
	
	/**
	 * Accepts the picked date only if it lies before the current moment; a later date is silently
	 * ignored and the previous value is kept.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// Both Calendars start at the current time, so only year, month and day are replaced
			// and the comparison also carries the time of day.
			Calendar today = Calendar.getInstance();
			Calendar selectedDate = Calendar.getInstance();
			selectedDate.set(Calendar.YEAR, selectedYear);
			selectedDate.set(Calendar.MONTH, selectedMonth);
			selectedDate.set(Calendar.DAY_OF_MONTH, selectedDay);

			if (selectedDate.before(today)) {
				mYear = selectedYear;
				mMonth = selectedMonth;
				mDay = selectedDay;
				dateSet = true;
				showDate();
			}
		}
	};

	public RegisterActivity() {
		super("/signin/register");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.layout("registration_activity_register"));

		PageHeader header = (PageHeader) findViewById("page_header");
		header.setText(getString("SLREGISTRATION"));

		//the intent flag tells whether the user wants to update an existing profile
		mOnlyUpdateUser = getIntent().getBooleanExtra("onlyUpdateUser", false);
		//currentUser will be set when there's already an existing user (when the user wants to update the profile)
		//currentUser will be null when a new user registers
		currentUser = ApplicationController.instance().getDatabaseManager().getUserDM()
				.getCurrentUser();

		initializeBitSets();
		initializeFields();
		initializeButtons();
		pictureTaken = false;

		//when the currentuser is retrieved (when the user wants to update)
		if (currentUser != null) {
			//when there is no userid we can conclude there is no current user (it's a new user for registration)
			if (currentUser.getId() == null || currentUser.getId().length() == 0) {
				mOnlyUpdateUser = false;
			}
			// Fills the form even for a stored user without an id; only the mode flag was changed
			// above.
			preFillValues(currentUser);
		}

		//when only updating an existing profile
		if (mOnlyUpdateUser) {
			if (!FacebookHelper.facebook.isSessionValid()) {
				uncheckAndHideTimelineCheckbox();
			}
		}
		else {
			if (!getIntent().getBooleanExtra("fb", false)) {
				uncheckAndHideTimelineCheckbox();
			}
		}
		
		//hide the terms and conditions udner these conditions
		if (mOnlyUpdateUser) {
			findViewById("termsAndConditionsContainer").setVisibility(View.GONE);
		}
	}

	/**
	 * Unchecks as well as hides, because doRegister and onBackPressed still read the checkbox
	 * state after the container is gone.
	 */
	private void uncheckAndHideTimelineCheckbox() {
		View postOnTimelineContainer = findViewById("postOnTimelineContainer");
		CheckBox timelineCheckbox = (CheckBox) findViewById("posttimeline_checkbox");
		timelineCheckbox.setChecked(false);
		postOnTimelineContainer.setVisibility(View.GONE);
		//clear the stored facebook data as well
		FacebookHelper.Data.clear(RegisterActivity.this);
	}

	/**
	 * Every key read here must exist in the app config as integer text, since addBitSet parses it
	 * with Integer.parseInt, which throws on a missing or non-numeric value.
	 */
	private void initializeBitSets() {
		addBitSet("register_firstname_field");
		addBitSet("register_lastname_field");
		addBitSet("register_lastname2_field");
		addBitSet("register_nickname_field");
		addBitSet("register_gender_field");
		addBitSet("register_birthday_field");
		addBitSet("register_street_field");
		addBitSet("register_housenumber_field");
		addBitSet("register_box_field");
		addBitSet("register_postalcode_field");
		addBitSet("register_city_field");
		addBitSet("register_country_field");
		addBitSet("register_email_field");
		addBitSet("register_phone_field");
		addBitSet("register_mobile_field");
		addBitSet("register_idpassport_field");
	}

	/**
	 * Example: a config value of 83 is binary 1010011, giving bits 0, 1, 4 and 6. The field is
	 * then visible, required, drawn with the top background (bit 4 is tested before bit 6) and
	 * given a bottom margin.
	 */
	private void addBitSet(final String name) {
		int intValue = Integer.parseInt(XMLConfigHelper.getString("app", name));
		fieldBitSets.put(name, convertToBitSet(intValue));
	}

	/**
	 * Sets up each view from its BitSet. Name fields toggle the EditText itself, while the other
	 * fields toggle their surrounding panel.
	 */
	private void initializeFields() {
		//hiding note about optional text if translation is not there
		TextView txtOptionalTextview = (TextView) findViewById("optional_text");
		String optionalText = TranslationHelper.getTranslation("SLMOBILEREGISTRATIONHEADER");
		txtOptionalTextview.setText(optionalText);
		// An empty or missing translation hides the note instead of showing an empty line.
		txtOptionalTextview.setVisibility(optionalText == null || optionalText.length() <= 0 ? View.GONE : View.VISIBLE);
		
		errorText = (TextView) findViewById("error_text");
		contentScroll = (ScrollView) findViewById("content_scroll");
		
		firstNameEditText = getAndInitializeNameEditText("firstname_edittext",
				fieldBitSets.get("register_firstname_field"));
		lastNameEditText = getAndInitializeNameEditText("lastname_edittext",
				fieldBitSets.get("register_lastname_field"));
		lastName2EditText = getAndInitializeNameEditText("lastname2_edittext",
				fieldBitSets.get("register_lastname2_field"));
		nickNameEditText = getAndInitializeNameEditText("nickname_edittext",
				fieldBitSets.get("register_nickname_field"));

		RelativeLayout genderPanel = (RelativeLayout) findViewById("gender_panel");
		// Gender has no EditText, so its panel visibility and its button panel background are set
		// directly from the gender BitSet.
		genderPanel.setVisibility(getVisibility(fieldBitSets.get("register_gender_field")));
		RelativeLayout genderButtonPanel = (RelativeLayout) findViewById("genderbutton_panel");
		genderButtonPanel.setBackgroundResource(getBackgroundResource(fieldBitSets.get("register_gender_field")));
		genderImage = (ImageView) findViewById("gender_image");

		RelativeLayout birthdayPanel = (RelativeLayout) findViewById("birthday_panel");
		birthdayPanel.setVisibility(getVisibility(fieldBitSets.get("register_birthday_field")));
		setMargins((RelativeLayout) findViewById("birthday_panel"), fieldBitSets.get("register_birthday_field"));

		streetEditText = getAndInitializeOtherEditText("street_edittext", "street_panel",
				fieldBitSets.get("register_street_field"));
		houseNumberEditText = getAndInitializeOtherEditText("housenumber_edittext", "housenumber_panel",
				fieldBitSets.get("register_housenumber_field"));
		boxEditText = getAndInitializeOtherEditText("box_edittext", "box_panel",
				fieldBitSets.get("register_box_field"));
		postalCodeEditText = getAndInitializeOtherEditText("postalcode_edittext", "postal_panel",
				fieldBitSets.get("register_postalcode_field"));
		cityEditText = getAndInitializeOtherEditText("city_edittext",
				"city_panel", fieldBitSets.get("register_city_field"));
		// The country spinner and list are created only when the country panel is visible;
		// otherwise countrySpinner and countries stay null.
		initializeCountrySpinner();
		
		emailEditText = getAndInitializeOtherEditText("email_edittext", "email_panel",
				fieldBitSets.get("register_email_field"));
		mobileEditText = getAndInitializeOtherEditText("mobile_edittext", "mobile_panel",
				fieldBitSets.get("register_mobile_field"));
		phoneEditText = getAndInitializeOtherEditText("phone_edittext", "phone_panel",
				fieldBitSets.get("register_phone_field"));
		idpassportEditText = getAndInitializeOtherEditText("idpassport_edittext", "idpassport_panel",
				fieldBitSets.get("register_idpassport_field"));

		initializeVisibilitySpinner();

		//init the facebook timeline checkbox
		postTimelineCheckBox = (CheckBox) findViewById("posttimeline_checkbox");
		// Checkbox defaults come from settings here; preFillValues later overrides them with the
		// stored user's choices when editing.
		if (ApplicationController.instance().getSettingsHelper().isFacebookMsgCheckedByDefault()) {
			postTimelineCheckBox.setChecked(true);
		}
		sendEmailCheckBox = (CheckBox) findViewById("sendemail_checkbox");
		if (ApplicationController.instance().getSettingsHelper().isEmailCheckedByDefault()) {
			sendEmailCheckBox.setChecked(true);
		}
		acceptTermsCheckBox = (CheckBox) findViewById("acceptterms_checkbox");
	}

	/**
	 * Prefill all fields with values from an user object
	 * @param user model for data
	 */
	private void preFillValues(final User user) {
		firstNameEditText.setText(user.getFirstname());
		lastNameEditText.setText(user.getLastname());
		lastName2EditText.setText(user.getLastname2());
		nickNameEditText.setText(user.getNickname());
		selectedGender = user.getGender();
		setGenderImageAndColor();

		// A birthday of new Date(0), which doRegister stores when no date was picked, has
		// getTime() of 0 and is skipped here, so the form treats it as unset.
		if (user.getBirthday() != null) {
			if (user.getBirthday().getTime() > 0) {
				// java.util.Date years count from 1900, so 1900 is added to get the calendar year
				// that the date picker and showDate expect.
				mYear = user.getBirthday().getYear() + 1900;
				mMonth = user.getBirthday().getMonth();
				mDay = user.getBirthdayDay();
				dateSet = true;
				showDate();
			}
		}
		// Visibility.parse turns the stored value into a spinner position; doRegister maps the
		// position back with the same method.
		visibilitySpinner.setSelection(Visibility.parse(user.getVisibility()));
		streetEditText.setText(user.getStreet());
		houseNumberEditText.setText(user.getHouseNumber());
		boxEditText.setText(user.getBox());
		postalCodeEditText.setText(user.getPostalCode());
		cityEditText.setText(user.getCity());
		
		//setting the correct user country
		Log.i("<test>", "user country: " + user.getCountryId());
		// The null check covers the case where the country panel is hidden and no list was loaded.
		if (countries != null) {
			for (int i = 0; i < countries.size(); i++) {
				String[] c = countries.get(i);
				String id = c[0];
				String name = c[1];
				if (name.equals(user.getCountryId())) {
					Log.i("<test>", "changing spinner to : " + name);
					//this is very bad coding, test if this can go wrong
					if (i == countries.size() - 1) {
						countrySpinner.setSelection(i);
					} else {
						countrySpinner.setSelection(Integer.parseInt(id) - 1);
					}
				}
			}
		}

		emailEditText.setText(user.getEmail());
		mobileEditText.setText(user.getMobileNumber());
		phoneEditText.setText(user.getPhoneNumber());
		idpassportEditText.setText(user.getIdPassport());
		//send mail checkbox
		if (mOnlyUpdateUser) {
			sendEmailCheckBox.setChecked(user.isAllowMail());			
		}
		else {
			sendEmailCheckBox.setChecked(ApplicationController.instance().getSettingsHelper().isEmailCheckedByDefault());
		}
		//timeline checkbox
		if (mOnlyUpdateUser) {
			postTimelineCheckBox.setChecked(user.isAcceptSocialMessages());			
		}
		else {
			postTimelineCheckBox.setChecked(ApplicationController.instance().getSettingsHelper().isFacebookMsgCheckedByDefault());
		}

		//get the picture from facebook
		final View picLoadingIndicator = findViewById("picLoadingIndicator");
		// With a valid Facebook session the picture is downloaded on a background thread. Editing
		// uses the app's profile picture URL at 300 by 300; registering uses the Facebook picture
		// for the session's Facebook id.
		if (FacebookHelper.facebook.isSessionValid()) {
			String myId = FacebookHelper.getFacebookId(self);
			String s = mOnlyUpdateUser ? ImageUtil.getProfilePicUrl(300, 300) : FacebookHelper.ProfileImage.getUrl(myId);
			picLoadingIndicator.setVisibility(View.VISIBLE);
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... params) {
					return ImageLoader.getInstance(self).getBitmapOnline(params[0], 0);
			    }
				@Override
				protected void onPostExecute(final Bitmap result) {
					mPhotoButton.setImageBitmap(result);
					userImage = result;
					picLoadingIndicator.setVisibility(View.GONE);
			    }
			}.execute(s);
		}
		else {
			//get the image from the regular path
			if (mOnlyUpdateUser) {
				picLoadingIndicator.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(self).DisplayImage(ImageUtil.getProfilePicUrl(self), mPhotoButton, new ImageListener() {
					@Override
					public void onStarted() {
					}
					
					@Override
					public void onFailed() {
						// On failure the default picture is shown, and userImage stays unset
						// unless handleSubmit later takes the button's drawable.
						mPhotoButton.setImageResource(Res.drawable("default_pic"));
						picLoadingIndicator.setVisibility(View.GONE);
					}
					
					@Override
					public void onComplete() {
						super.onComplete();
						picLoadingIndicator.setVisibility(View.GONE);
						// The loaded bitmap is copied into userImage so a submit without a new
						// picture uploads the one already on the server.
						if (mPhotoButton.getDrawable() != null) {
							userImage = ((BitmapDrawable) mPhotoButton.getDrawable()).getBitmap();
						}
					}
				});				
			}
		}
	}

	private void initializeButtons() {
		mPhotoButton = (ImageButton) findViewById("photo_button");
		mPhotoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is stored in a field so its listener callbacks can cancel it before
				// starting the camera or gallery intent.
				pictureDialog = new ChoosePictureSourceDialog(RegisterActivity.this,
						new ChoosePictureSourceDialog.ChoosePictureSourceDialogListener() {
					@Override
					public void OnTakePicture() {
						pictureDialog.cancel();
						pictureDialog = null;
						takePicture();
					}
					@Override
					public void OnChoosePicture() {
						pictureDialog.cancel();
						pictureDialog = null;
						selectPicture();
					}
				});
				pictureDialog.show();
			}
		});

		mMaleButton = (Button) findViewById("male_button");
		mMaleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				selectedGender = Gender.Male;
				setGenderImageAndColor();
			}
		});

		mFemaleButton = (Button) findViewById("female_button");
		mFemaleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				selectedGender = Gender.Female;
				setGenderImageAndColor();
			}
		});
		// Draws the neutral state at start; preFillValues redraws it if a stored gender exists.
		setGenderImageAndColor();

		mBirthdayButton = (Button) findViewById("birthday_button");
		mBirthdayButton.setBackgroundResource(getBackgroundResource(fieldBitSets.get("register_birthday_field")));
		mBirthdayButton.setHint(getHint(fieldBitSets.get("register_birthday_field")));
		// The birthday can be picked only for a new user, a Facebook sign-up, or a stored user
		// with no birthday. Otherwise the button gets no click listener and its text is grayed, so
		// a saved birthday cannot be changed here.
		if (currentUser == null || getIntent().getBooleanExtra("fb", false) || (currentUser != null && currentUser.getBirthday() == null)) {
			mBirthdayButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					String minage = XMLConfigHelper.getString("app", "register_minage");
					String maxage = XMLConfigHelper.getString("app", "register_maxage");
					DatePickerDialog dateDialog;
					// The dialog opens on today when no date has been chosen yet; otherwise it
					// opens on the current choice.
					if (mYear == 0) {
						final Calendar c = Calendar.getInstance();
						dateDialog = new DatePickerDialog(RegisterActivity.this, datePickerListener, c.get(Calendar.YEAR), c
								.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
					} else {
						dateDialog = new DatePickerDialog(RegisterActivity.this, datePickerListener, mYear, mMonth, mDay);
					}

					// Latest allowed birthday is today minus the configured minimum age. With
					// register_minage of 18, anyone born less than 18 years ago cannot be picked.
					Calendar selectedDate = Calendar.getInstance();
					selectedDate.add(Calendar.YEAR, -Integer.parseInt(minage));
					dateDialog.getDatePicker().setMaxDate(selectedDate.getTimeInMillis());

					// Earliest allowed birthday is today minus the configured maximum age. Both
					// config values must be integer text for parseInt.
					selectedDate = Calendar.getInstance();
					selectedDate.add(Calendar.YEAR, -Integer.parseInt(maxage));
					dateDialog.getDatePicker().setMinDate(selectedDate.getTimeInMillis());

					dateDialog.show();
				}
			});
		} else {
			mBirthdayButton.setTextColor(Color.GRAY);
		}

		Button termsButton = (Button) findViewById("terms_button");
		termsButton.setText(Html.fromHtml(TranslationHelper.getTranslation("SLMOBILETERMSANDCONDITIONS")));
		termsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				gotoTerms();
			}
		});

		Button submitButton = (Button) findViewById("submit_button");
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				handleSubmit();
			}
		});

		Button skipButton = (Button) findViewById("skip_button");
		// The label is rebuilt as underlined HTML from its own uppercased text.
		skipButton.setText(Html.fromHtml("<u>" + skipButton.getText().toString().toUpperCase() + "</u>"));
		// A skip option makes sense only during registration, so it is hidden when editing.
		if (mOnlyUpdateUser) {
			skipButton.setVisibility(View.GONE);
		}
		else {
			skipButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					TrackerHelper.trackPageView("/signin/register/skipped");
					gotoDashboard();
				}
			});
		}
	}

	private void initializeCountrySpinner() {
		// Both the visibility and the margin of the panel are applied before deciding whether to
		// load the list.
		boolean visible = initializeRelativeLayout("country_panel", fieldBitSets.get("register_country_field"));
		if (visible) {
			countrySpinner = (Spinner) findViewById("country_spinner");
			countrySpinner.setBackgroundResource(getBackgroundResource(fieldBitSets.get("register_country_field")));
			loadCountryList();
		}
	}

	private void initializeVisibilitySpinner() {
		visibilitySpinner = (Spinner) findViewById("visibility_spinner");
		// This spinner has no config BitSet and always uses the plain field background.
		visibilitySpinner.setBackgroundResource(Res.drawable("bg_registration_field"));
		loadVisibilityList();
	}

	private void loadCountryList() {
		//loading the countries from the xml file
		CountriesUtil.load(self);
		countries = CountriesUtil.getCountries();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, CountriesUtil.getCountryNames().toArray(new String[] {}));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(adapter);
		int index = getDefaultCountryPosition();
		// A result of -1 means no configured default or no match, and the spinner keeps its first
		// item.
		if (index >= 0) {
			countrySpinner.setSelection(index);
		}
	}

	private void loadVisibilityList() {
		String[] objects = {
				getString("SLPROFILEVISIBILITYMEONLY"),
				getString("SLPROFILEVISIBILITYFRIENDSONLY"),
				getString("SLPROFILEVISIBILITYEVERYONE")
		};
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, objects);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		visibilitySpinner.setAdapter(adapter);
		// Position 2, the everyone entry, is the default for new users; preFillValues replaces it
		// for a stored user.
		visibilitySpinner.setSelection(2);
	}

	/**
	 * Finds the row whose column 0 equals register_default_countryid. It returns the first match,
	 * or -1 when the config value is empty, the list is empty or nothing matches.
	 */
	private int getDefaultCountryPosition() {
		int index = -1;
		String id = XMLConfigHelper.getString("app", "register_default_countryid");
		if (id != null && id.length() > 0 && countries != null && countries.size() > 0) {
			for (int i = 0; i < countries.size(); i++) {
				if (id.equals(countries.get(i)[0])) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	private EditText getAndInitializeNameEditText(String name, BitSet layoutBitSet) {
		EditText editText = (EditText) findViewById(name);
		final int visibility = getVisibility(layoutBitSet);
		editText.setVisibility(visibility);
		// The background is set only for visible fields; no hint is set for name fields here,
		// unlike the other fields.
		if (visibility == View.VISIBLE) {
			editText.setBackgroundResource(getBackgroundResource(layoutBitSet));
		}
		setMargins(editText, layoutBitSet);
		return editText;
	}

	/**
	 * Replaces the view's layout params with new full-width, wrap-height LinearLayout params. This
	 * drops any size or margins from the layout file, and the bottom margin becomes the value from
	 * getMarginBottom passed through ScreenHelper.px2dp.
	 */
	private void setMargins(View view, BitSet layoutBitSet) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, (int) ScreenHelper.px2dp(this, getMarginBottom(layoutBitSet)));
		view.setLayoutParams(lp);
	}

	/**
	 * Returns whether the panel ended up visible, so callers style the inner view only when it can
	 * be seen.
	 */
	private boolean initializeRelativeLayout(String panelName, BitSet layoutBitSet) {
		RelativeLayout layout = (RelativeLayout) findViewById(panelName);
		final int visibility = getVisibility(layoutBitSet);
		layout.setVisibility(visibility);
		setMargins(layout, layoutBitSet);
		return visibility == View.VISIBLE;
	}

	private EditText getAndInitializeOtherEditText(String name, String panelName, BitSet layoutBitSet) {
		boolean visible = initializeRelativeLayout(panelName, layoutBitSet);
		EditText editText = (EditText) findViewById(name);
		if (visible) {
			editText.setBackgroundResource(getBackgroundResource(layoutBitSet));
			// A required field (bit 1) shows the required text as its hint; an optional one gets
			// an empty hint.
			editText.setHint(getHint(layoutBitSet));
		}
		return editText;
	}

	/**
	 * Bits are tested in the order 4, 5, 6, so a set with both 4 and 6 gets the top background.
	 * With none of them set, the plain field background is used.
	 */
	private int getBackgroundResource(BitSet bitSet) {
		return bitSet.get(4) ? Res.drawable("bg_registration_inputfieldtop")
				: bitSet.get(5) ? Res.drawable("bg_registration_inputfieldmiddle")
						: bitSet.get(6) ? Res.drawable("bg_registration_inputfieldbottom") : Res.drawable("bg_registration_field");
	}

	/**
	 * The selected gender is highlighted and bolded and the gender icon is swapped; Unknown resets
	 * both buttons and shows the neutral icon.
	 */
	private void setGenderImageAndColor() {
		if (selectedGender == Gender.Male) {
			mMaleButton.setTextColor(getResources().getColor(Res.color("app_highlightcolor")));
			mMaleButton.setTypeface(null, Typeface.BOLD);
			mFemaleButton.setTextColor(getResources().getColor(Res.color("app_inputtextcolor")));
			mFemaleButton.setTypeface(null, Typeface.NORMAL);
			genderImage.setImageResource(Res.drawable("ico_gender_male"));
		} else if (selectedGender == Gender.Female) {
			mMaleButton.setTextColor(getResources().getColor(Res.color("app_inputtextcolor")));
			mMaleButton.setTypeface(null, Typeface.NORMAL);
			mFemaleButton.setTextColor(getResources().getColor(Res.color("app_highlightcolor")));
			mFemaleButton.setTypeface(null, Typeface.BOLD);
			genderImage.setImageResource(Res.drawable("ico_gender_female"));
		} else {
			mMaleButton.setTextColor(getResources().getColor(Res.color("app_inputtextcolor")));
			mMaleButton.setTypeface(null, Typeface.NORMAL);
			mFemaleButton.setTextColor(getResources().getColor(Res.color("app_inputtextcolor")));
			mFemaleButton.setTypeface(null, Typeface.NORMAL);
			genderImage.setImageResource(Res.drawable("ico_gender"));
		}
	}

	/**
	 * Bit 6 (bottom background) or bit 7 alone gives a bottom margin of 10 before px2dp
	 * conversion; any other set gives 0.
	 */
	private int getMarginBottom(BitSet bitSet) {
		return (bitSet.get(6) || bitSet.get(7)) ? 10 : 0;
	}

	/**
	 * Hidden fields use GONE, so they take no space in the layout.
	 */
	private int getVisibility(BitSet bitSet) {
		return !bitSet.get(0) ? View.GONE : View.VISIBLE;
	}

	private String getHint(BitSet bitSet) {
		return bitSet.get(1) ? getString("SLKIOSKREQUIRED") : "";
	}

	/**
	 * Reads the int from the lowest bit up and sets the index of each 1 bit; for example, 5 gives
	 * bits 0 and 2. The unsigned shift ends the loop after at most 32 steps even for negative
	 * values, and 0 gives an empty set.
	 */
	private BitSet convertToBitSet(int value) {
		BitSet bits = new BitSet();
		int index = 0;
		for (; value != 0; value >>>= 1, index++) {
			if (value % 2 != 0) {
				bits.set(index);
			}
		}
		return bits;
	}

	private void showDate() {
		// mMonth is 0-based, so June 3rd, 1990 is stored as month 5 and shown as 3/6/1990.
		mBirthdayButton.setText(new StringBuilder().append(mDay).append("/").append(mMonth + 1).append("/").append(mYear));
	}

	/**
	 * Checks run in order: required fields, picture, birthday (new users only), then terms (new
	 * users only). Only when all pass is the error cleared and doRegister started; each failure
	 * shows a message and records a tracking page.
	 */
	private void handleSubmit() {
		if (checkAllFields()) {
			
			// When no picture was picked or downloaded, the image currently on the photo button is
			// used.
			if (userImage == null && mPhotoButton.getDrawable() != null) {
				userImage = ((BitmapDrawable)mPhotoButton.getDrawable()).getBitmap();
			}
			
			if (userImage != null) {
				// checkDateAndShowError shows its own message when it fails, so no else branch is
				// needed here.
				if ((!mOnlyUpdateUser && checkDateAndShowError()) || mOnlyUpdateUser) {
					if (!mOnlyUpdateUser && !acceptTermsCheckBox.isChecked()) {
						showErrorMessage(getString("SLACCEPTTERMS"));
						TrackerHelper.trackPageView("/signin/register/notvalid/acceptterms");
					} else {
						hideErrorMessage();
						doRegister();
					}
				}
			} else {
				showErrorMessage(getString("SLPICTUREMISSING"));
				TrackerHelper.trackPageView("/signin/register/notvalid/picture");
			}
		} else {
			showErrorMessage(getString("SLERRORINCOMPLETEFIELDS"));
			TrackerHelper.trackPageView("/signin/register/notvalid/fields");
		}
	}

	/**
	 * Each check call is written before the && ok, so every field is checked and recolored even
	 * after an earlier field has failed; the overall result is the AND of all checks.
	 */
	private boolean checkAllFields() {
		boolean ok = checkUserInputAndHintColor(firstNameEditText.getText().toString(),
				fieldBitSets.get("register_firstname_field"), firstNameEditText);
		if (checkUserInputAndHintColor(lastNameEditText.getText().toString(), fieldBitSets.get("register_lastname_field"),
				lastNameEditText)
				&& ok) {
			ok = true;
		} else {
			ok = false;
		}
		if (checkUserInputAndHintColor(lastName2EditText.getText().toString(), fieldBitSets.get("register_lastname2_field"),
				lastName2EditText)
				&& ok) {
			ok = true;
		} else {
			ok = false;
		}
		if (checkUserInputAndHintColor(nickNameEditText.getText().toString(), fieldBitSets.get("register_nickname_field"),
				nickNameEditText)
				&& ok) {
			ok = true;
		} else {
			ok = false;
		}
		if (checkUserInputAndTextColor(streetEditText.getText().toString(), fieldBitSets.get("register_street_field"),
				"street_text")
				&& ok) {
			ok = true;
		} else {
			ok = false;
		}
		if (checkUserInputAndTextColor(houseNumberEditText.getText().toString(), fieldBitSets.get("register_housenumber_field"),
				"housenumber_text")
				&& ok) {
			ok = true;
		} else {
			ok = false;
		}
		if (checkUserInputAndTextColor(boxEditText.getText().toString(), fieldBitSets.get("register_box_field"), "box_text")
				&& ok) {
			ok = true;
		} else {
			ok = false;
		}
		if (checkUserInputAndTextColor(postalCodeEditText.getText().toString(), fieldBitSets.get("register_postalcode_field"),
				"postalcode_text")
				&& ok) {
			ok = true;
		} else {
			ok = false;
		}
		if (checkUserInputAndTextColor(cityEditText.getText().toString(), fieldBitSets.get("register_city_field"), "city_text")
				&& ok) {
			ok = true;
		} else {
			ok = false;
		}
		if (checkUserInputAndTextColor(emailEditText.getText().toString(), fieldBitSets.get("register_email_field"),
				"email_text")
				&& ok) {
			ok = true;
		} else {
			ok = false;
		}
		if (checkUserInputAndTextColor(mobileEditText.getText().toString(), fieldBitSets.get("register_mobile_field"),
				"mobile_text")
				&& ok) {
			ok = true;
		} else {
			ok = false;
		}
		if (checkUserInputAndTextColor(idpassportEditText.getText().toString(), fieldBitSets.get("register_idpassport_field"),
				"idpassport_text")
				&& ok) {
			ok = true;
		} else {
			ok = false;
		}
		if (checkUserInputAndTextColor(phoneEditText.getText().toString(), fieldBitSets.get("register_phone_field"),
				"phone_text")
				&& ok) {
			ok = true;
		} else {
			ok = false;
		}
		// The gender check also shows an error itself; handleSubmit then replaces it with the same
		// incomplete-fields message.
		if (checkGenderAndTextColor() && ok) {
			ok = true;
		} else {
			ok = false;
		}

		return ok;
	}

	private boolean checkUserInput(String value, BitSet layoutBitSet) {
		// Optional fields always pass. A required field passes with any non-empty text, including
		// text made only of spaces.
		return !layoutBitSet.get(1) || (value != null && value.length() > 0);
	}

	/**
	 * Name fields have no separate label, so the error is signaled by the hint color of the
	 * EditText.
	 */
	private boolean checkUserInputAndHintColor(String value, BitSet layoutBitSet, EditText editText) {
		boolean ok = checkUserInput(value, layoutBitSet);
		if (ok) {
			editText.setHintTextColor(getResources().getColor(Res.color("app_hintcolor")));
		} else {
			editText.setHintTextColor(getResources().getColor(Res.color("app_errorhintcolor")));
		}
		return ok;
	}

	/**
	 * Other fields are signaled by coloring the label TextView named textViewName.
	 */
	private boolean checkUserInputAndTextColor(String value, BitSet layoutBitSet, String textViewName) {
		boolean ok = checkUserInput(value, layoutBitSet);
		setTextViewColor(ok, textViewName);
		return ok;
	}

	private boolean checkGenderAndTextColor() {
		boolean ok = true;
		// Only a required gender (bit 1) is checked; otherwise the label is reset to the normal
		// color.
		if (fieldBitSets.get("register_gender_field").get(1)) {
			if (selectedGender == Gender.Unknown) {
				ok = false;
				showErrorMessage(getString("SLERRORINCOMPLETEFIELDS"));
				TrackerHelper.trackPageView("/signin/register/notvalid/gender");
			}
		}
		setTextViewColor(ok, "gender_text");
		return ok;
	}

	private boolean checkDateAndShowError() {
		boolean ok = true;
		// An optional birthday always passes. A required one must be set and must lie before now;
		// this also covers prefilled dates, which never went through the picker's own check.
		if (fieldBitSets.get("register_birthday_field").get(1)) {
			if (dateSet) {
				Calendar today = Calendar.getInstance();
				Calendar selectedDate = Calendar.getInstance();
				selectedDate.set(Calendar.YEAR, mYear);
				selectedDate.set(Calendar.MONTH, mMonth);
				selectedDate.set(Calendar.DAY_OF_MONTH, mDay);
				if (selectedDate.before(today)) {
					ok = true;
				} else {
					ok = false;
					showErrorMessage(getString("SLWRONGDATE"));
				}
			} else {
				ok = false;
				showErrorMessage(getString("SLERRORINCOMPLETEFIELDS"));
			}
		}
		setTextViewColor(ok, "birthday_text");
		return ok;
	}

	private void setTextViewColor(boolean ok, String textViewName) {
		if (ok) {
			((TextView) findViewById(textViewName)).setTextColor(getResources().getColor(Res.color("app_normaltextcolor")));
		} else {
			((TextView) findViewById(textViewName)).setTextColor(getResources().getColor(Res.color("app_errortextcolor")));
		}
	}

	private void doRegister() {
		// The progress dialog stays open across both AsyncTasks and is hidden only on an error
		// here or when uploadFoto finishes.
		showProgressDialog();
		new AsyncTask<Void, Void, AsyncTaskResult<User>>() {
			@Override
			protected AsyncTaskResult<User> doInBackground(final Void... params) {
				AsyncTaskResult<User> result;
				try {
					//checking the birthday
					Date selectedDate;
					// A year of 0 means no date was picked, and new Date(0) is sent; preFillValues
					// treats that value as no birthday when the profile is loaded again.
					if (mYear == 0) {
						selectedDate = new Date(0);
					} else {
						// The deprecated Date constructor takes years counted from 1900 and a
						// 0-based month, so the stored fields fit without further change.
						selectedDate = new Date(mYear - 1900, mMonth, mDay);
					}
					
					//checking the country
					String countryId = null;
					// Column 0 of the selected row is sent as the country id; when the country
					// panel is hidden, countries is null and countryId stays null.
					if (countries != null) {
						countryId = countries.get(countrySpinner.getSelectedItemPosition())[0];
					}
					
					//creating a user
					User tempUser = new User(firstNameEditText.getText().toString(), lastNameEditText.getText().toString(),
							lastName2EditText.getText().toString(), nickNameEditText.getText().toString(), emailEditText.getText()
									.toString(), mobileEditText.getText().toString(), phoneEditText.getText().toString(),
							idpassportEditText.getText().toString(), selectedGender, selectedDate, streetEditText
									.getText().toString(), houseNumberEditText.getText().toString(), boxEditText.getText()
									.toString(), postalCodeEditText.getText().toString(), cityEditText.getText().toString(),
							countryId, sendEmailCheckBox.isChecked(), postTimelineCheckBox.isChecked(), null, Visibility
									.parse(visibilitySpinner.getSelectedItemPosition()),
							"");
					
					// The same User object goes to updateUser when editing and to registerUser
					// otherwise; any ApiException is caught and returned as the task's error
					// instead of being thrown.
					if (mOnlyUpdateUser) {
						result = new AsyncTaskResult<User>(ApplicationController.instance().getApiService().updateUser(tempUser));
					} else {
						result = new AsyncTaskResult<User>(ApplicationController.instance().getApiService().registerUser(tempUser));
					}
				} catch (ApiException ex) {
					result = new AsyncTaskResult<User>(ex);
				}
				return result;
			}

			@Override
			protected void onPostExecute(final AsyncTaskResult<User> result) {
				if (result.getError() != null) {
					hideProgressDialog();
					// Only an exact ApiException is split by type: a bad request means rejected
					// fields, no connection opens the no-internet dialog, and anything else is an
					// unknown error.
					if (result.getError().getClass() == ApiException.class) {
						final ApiException apiException = (ApiException) result.getError();
						if (apiException.getExceptionType() == ApiExceptionType.BadRequest) {
							showErrorMessage(getString("SLINCORRECTFIELDS"));
						} else if (apiException.getExceptionType() == ApiExceptionType.NoInternetConnection) {
							showNoInternetDialog();
						} else {
							showErrorMessage(getString("SLERRORUNKNOWN"));
						}
					} else {
						showErrorMessage(getString("SLERRORUNKNOWN"));
					}
				} else {
					// A successful call must return a User before the picture upload starts; a
					// null result counts as an unknown error.
					if (result.getResult() != null) {
						uploadFoto(result.getResult());
					} else {
						hideProgressDialog();
						showErrorMessage(getString("SLERRORUNKNOWN"));
					}
				}
			}
		}.execute();
	}

	/**
	 * Second step after a successful register or update. It uploads userImage as JPEG and, on
	 * success, saves the returned user and leaves the screen.
	 */
	private void uploadFoto(final User user) {
		new AsyncTask<Void, Void, AsyncTaskResult<Boolean>>() {
			@Override
			protected AsyncTaskResult<Boolean> doInBackground(final Void... params) {
				AsyncTaskResult<Boolean> result;
				try {
					result = new AsyncTaskResult<Boolean>(ApplicationController
							.instance()
							.getApiService()
							.uploadUserPicture(
									UserImageHelper.convert(RegisterActivity.this.userImage),
									"image/jpeg"));
				} catch (ApiException ex) {
					result = new AsyncTaskResult<Boolean>(ex);
				}
				return result;
			}

			@Override
			protected void onPostExecute(final AsyncTaskResult<Boolean> result) {
				hideProgressDialog();
				if (result.getError() != null) {
					showErrorMessage(getString("SLERRORUNKNOWN"));
				} else {
					if (result.getResult()) {
						// The cached profile picture is dropped so the next display loads the
						// newly uploaded one.
						ImageLoader.getInstance(self).removeImage(ImageUtil.getProfilePicUrl(self));
						
						//a user is always logged in after this, so set it to true
						user.setLoggedIn(true);

						TrackerHelper.trackPageView("/signin/profilefound");
						// The user is saved locally before the customer data refresh starts, and
						// the refresh runs on a plain thread so the screen can move on without
						// waiting for it.
						ApplicationController.instance().getDatabaseManager().getUserDM().saveCurrentUser(user);
						Thread t = new Thread() {
							public void run() {
								try {
									ApplicationController.instance().getApiService().getAllCustomerData(true);
								} catch (ApiException ex) {
									// Refresh errors are only printed in debug builds and
									// otherwise ignored, so navigation does not depend on them.
									if (App.DEBUGGABLE) {
										ex.printStackTrace();
									}
								}
							}
						};
						t.start();
						// display 3 secs result dialog
						// on close dialog goto qrcode or finish activity
						if (user.isRegistered()) {
							resultDialog = new ResultDialog(RegisterActivity.this, true, getString(mOnlyUpdateUser ? "SLPROFILEUPDATED" : "SLPROFILEFOUND").toUpperCase(),
									3000L, new ResultDialog.ResultDialogListener() {
										@Override
										public void OnClose() {
											if (resultDialog != null) {
												resultDialog.dismiss();
												resultDialog = null;
											}
											if (mOnlyUpdateUser) {
												finish();
											}
											else {
												gotoQrCode();
											}
										}
							});
							resultDialog.show();
						} else {
							if (mOnlyUpdateUser) {
								finish();
							}
							else {
								gotoQrCode();
							}
						}
					} else {
						showErrorMessage(getString("SLERRORUNKNOWN"));
					}
				}
			}
		}.execute();
	}
	
	private void showProgressDialog() {
		// The dialog is reused if one already exists and shown only if it is not already showing,
		// so repeated calls do not stack dialogs.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, getString("SLCONNECTINGSERVERS"));
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
	private void hideProgressDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// The reference is cleared so the next showProgressDialog builds a new dialog.
			loadingDialog = null;
		}
	}
	
	/**
	 * Take a new picture with the camera
	 */
	private void takePicture() {
		startActivityForResult(UserImageHelper.getTakePictureIntent(this), CAM_REQUEST);
	}

	/**
	 * Select a picture from the gallery
	 */
	private void selectPicture() {
		startActivityForResult(UserImageHelper.getSelectPictureIntent(this), SELECT_IMAGE);
	}

	/**
	 * Image result is available, show it on the imagebutton
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, so userImage and the button keep their previous
		// picture.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAM_REQUEST) {
				userImage = UserImageHelper.handleTakePictureResult(data, this);
				mPhotoButton.setImageBitmap(userImage);
				// Marks the picture as changed for onBackPressed, which otherwise compares only
				// the form fields.
				pictureTaken = true;
			} else if (requestCode == SELECT_IMAGE) {
				userImage = UserImageHelper.handleSelectPictureResult(data, this);
				mPhotoButton.setImageBitmap(userImage);
				pictureTaken = true;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Without a stored user there is nothing to compare against, so back behaves as usual.
		if (currentUser != null) {
			//creating a selecteddate to pass in the user object
			Date selectedDate;
			if (mYear == 0) {
				selectedDate = new Date(0);
			} else {
				selectedDate = new Date(mYear - 1900, mMonth, mDay);
			}
			
			//finding the country
			String countryId = null;
			if (countries != null) {
				countryId = countries.get(countrySpinner.getSelectedItemPosition())[1];
			}
			
			User tempUser = new User(firstNameEditText.getText().toString(), lastNameEditText.getText().toString(),
					lastName2EditText.getText().toString(), nickNameEditText.getText().toString(), emailEditText.getText()
							.toString(), mobileEditText.getText().toString(), phoneEditText.getText().toString(), 
							idpassportEditText.getText().toString(), selectedGender, selectedDate, streetEditText
							.getText().toString(), houseNumberEditText.getText().toString(), boxEditText.getText()
							.toString(), postalCodeEditText.getText().toString(), cityEditText.getText().toString(),
							countryId, sendEmailCheckBox.isChecked(), postTimelineCheckBox.isChecked(), null, Visibility
							.parse(visibilitySpinner.getSelectedItemPosition()),
					"");

			// The form is rebuilt into a User and compared with the stored one; only an unchanged
			// form with no new picture closes without asking.
			if (currentUser.equalsUserForRegistration(tempUser) && !pictureTaken) {
				finish();
			} else {
				// The flag is cleared when the prompt appears, so a second back press after a
				// cancelled save compares only the fields.
				pictureTaken = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(Res.string("SLSAVECHANGES")));
				builder.setCancelable(false);
				builder.setPositiveButton(getString(Res.string("SLYES")), new YesOnClickListener());
				builder.setNegativeButton(getString(Res.string("SLNO")), new NoOnClickListener());
				builder.create().show();
			}
			// compare with current user
			// if differences found
			// show dialog to confirm save
		} else {
			super.onBackPressed();
		}
	}

	private final class NoOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// Choosing not to save closes the screen and discards the edits.
			finish();
		}
	}

	private final class YesOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// Choosing to save runs the full submit; if validation fails, the error is shown and
			// the screen stays open.
			handleSubmit();
		}
	}

	private void gotoQrCode() {
		Intent intent = new Intent(this, QrCodeActivity.class);
		startActivity(intent);
	}

	private void gotoDashboard() {
		Intent intent = new Intent(this, ProfileActivity.class);
		// Opened with fromDashboard set to false.
		intent.putExtra("fromDashboard", false);
		startActivity(intent);
	}

	private void gotoTerms() {
		Intent intent = new Intent(this, TermsActivity.class);
		startActivity(intent);
	}
	
	private void showErrorMessage(final String message) {
		errorText.setText(message);
		errorText.setVisibility(View.VISIBLE);
		// scroll to top
		contentScroll.scrollTo(0, 0);
	}

	private void hideErrorMessage() {
		errorText.setText("");
		errorText.setVisibility(View.GONE);
	}
	
	@Override
	protected void showNoInternetDialog() {
		// Keeps the base dialog and adds a tracking page for the lost connection.
		super.showNoInternetDialog();
		TrackerHelper.trackPageView("/signin/no-connection");
	}
}
