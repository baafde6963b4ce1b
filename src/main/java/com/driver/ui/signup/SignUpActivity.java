/*
 * Runs the driver sign-up screen: on start it fetches countries, and it fills cascading country,
 * state and city pickers from network responses. It checks the form, asks for SMS permission,
 * sends a new-driver request, and shows an OTP dialog whose confirmation saves the user and opens
 * MainActivity. The chosen country, state and city models are kept as tags on their TextViews,
 * which the fetch, validation and submit steps all read. Every response comes back to
 * onWebRequestResponse, which routes it by request id into the three shared lists or the OTP flow.
 */
package com.driver.ui.signup;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.customviews.TypefaceEditText;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.model.CityModel;
import com.driver.model.CountryModel;
import com.driver.model.StateModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.NewDriverRequestModel;
import com.driver.model.web_response.CityResponseModel;
import com.driver.model.web_response.CountriesResponseModel;
import com.driver.model.web_response.OtpResponseModel;
import com.driver.model.web_response.StateResponseModel;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.signup.dialog.DataDialog;
import com.driver.ui.signup.dialog.VerifyOtpDialog;
import com.driver.ui.utilities.Validate;
import com.fcm.NotificationPrefs;
import com.fcm.NotificationService;
import com.medy.retrofitwrapper.WebRequest;
import com.permissions.PermissionHelperNew;
import com.utilities.DeviceUtils;
import com.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends AppBaseActivity implements View.OnClickListener
		, PermissionHelperNew.OnSpecificPermissionGranted{
	private static final String TAG = "SignUpActivity";
	private TextView tv_next, tv_logotext, tv_country, tv_state, tv_city, tv_country_code, tv_login;
	private LinearLayout ll_city, ll_country, ll_state;
	private TypefaceEditText et_email, et_fname, et_lname, et_pass, et_cPass, et_mobile, et_referrer_code;
	/**
	 * Filled only by response handlers and handed to DataDialog; each is cleared before refilling
	 * so repeated fetches do not stack entries.
	 */
	private List<CountryModel> countryList;
	private List<StateModel> stateList;
	private List<CityModel> cityList;
	private boolean callOnResume = false;

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_signup;
	}

	@Override
	public void initializeComponent() {
		// Order matters: init registers listeners on views that findViews must find first, and
		// getCountries needs the webRequestHelper and countryList that init creates.
		super.initializeComponent();
		findViews();
		init();
		getCountries();
	}

	private void findViews(){

		tv_next				= (TextView)findViewById(R.id.tv_next);
		tv_logotext			= (TextView)findViewById(R.id.tv_logotext);
		tv_login			= (TextView)findViewById(R.id.tv_login);

		tv_country			= (TextView)findViewById(R.id.tv_country);
		ll_country			= (LinearLayout)findViewById(R.id.ll_country);
		ll_state			= (LinearLayout)findViewById(R.id.ll_state);
		tv_state			= (TextView)findViewById(R.id.tv_state);
		ll_city				= (LinearLayout)findViewById(R.id.ll_city);
		tv_city				= (TextView)findViewById(R.id.tv_city);
		tv_country_code		= (TextView)findViewById(R.id.tv_country_code);

		et_email			= (TypefaceEditText)findViewById(R.id.et_email);
		et_fname			= (TypefaceEditText)findViewById(R.id.et_fname);
		et_lname			= (TypefaceEditText)findViewById(R.id.et_lname);
		et_pass				= (TypefaceEditText)findViewById(R.id.et_pass);
		et_cPass			= (TypefaceEditText)findViewById(R.id.et_cPass);
		et_mobile			= (TypefaceEditText)findViewById(R.id.et_mobile);
		et_referrer_code	= (TypefaceEditText) findViewById(R.id.et_referrer_code);

	}

	private void init() {
		clearDatabase();
		tv_next.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		ll_country.setOnClickListener(this);
		ll_state.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		tv_country_code.setOnClickListener(this);

		countryList	 	= new ArrayList<>();
		stateList 		= new ArrayList<>();
		cityList  		= new ArrayList<>();
		// Created before any fetch; getCountries, getStates, getCities and onSubmit all send
		// requests through this helper, with this activity receiving the callbacks.
		webRequestHelper = new WebRequestHelper(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			// The country row and the mobile-code label open the same picker. State and city are
			// reset first, so old tags cannot survive a country change, even if the dialog is then
			// cancelled.
			case R.id.ll_country: case R.id.tv_country_code:
				hideKeyboard();
				resetStateCity();
				showDataDialog("Select Country:", tv_country, countryList);
				break;

			case R.id.ll_state:
				hideKeyboard();
				// Reopening the state picker drops the city, since a city belongs to the state
				// being replaced.
				resetCity();
				showDataDialog("Select State:", tv_state, stateList);
				break;

			case R.id.ll_city:
				hideKeyboard();
				showDataDialog("Select City:", tv_city, cityList);
				break;

			case R.id.tv_next:
				hideKeyboard();
				if(isValidate()){
					goToForward();
				}
				break;

			case R.id.tv_login:
				hideKeyboard();
				finishActivity();
				break;
		}
	}

	/**
	 * Returns false at the first failed check, so only one field is reported at a time. A null
	 * Validate blocks submission.
	 */
	private boolean isValidate(){

		Validate validate = getValidate();
		if(validate == null)
			return false;

		// Email is optional: an empty field skips the pattern check, but any text must match it.
		if(et_email.getText().toString().length() > 0){
			if(!validate.validEmailPattern(et_email))
				return false;
		}

		if(!validate.validFirstName(et_fname))
			return false;

		if(!validate.validLastName(et_lname))
			return false;

		if(!validate.validPasswordLength(et_pass))
			return false;

		if(!validate.validConfirmPassword(et_pass.getText().toString(), et_cPass))
			return false;

		if(!validate.validMobileNumber(et_mobile))
			return false;

		if(!validate.validCountry(tv_country, true))
			return false;

		if(!validate.validState(tv_country, tv_state, true))
			return false;

		if(!validate.validCity(tv_country, tv_state, tv_city, true))
			return false;

		if(!validate.validMobileCode(tv_country_code, false))
			return false;

		return true;
	}

	/**
	 * Runs only via goToForward after isValidate passed. The three tags are cast and dereferenced
	 * with no null check, so it relies on the country, state and city checks having required a
	 * selection.
	 */
	private void onSubmit(){

		final String lastName, referralCode, email, firstName, password, confirmPassword, mobile, countryCode;
		final CountryModel country;
		final StateModel state;
		final CityModel city;

		lastName			= et_lname.getText().toString().trim();
		referralCode 		= et_referrer_code.getText().toString().trim();
		email 				= et_email.getText().toString().trim();
		firstName 			= et_fname.getText().toString().trim();
		// The passwords are not trimmed, unlike the other fields, so leading or trailing spaces
		// stay part of the password.
		password 			= et_pass.getText().toString();
		confirmPassword 	= et_cPass.getText().toString();
		mobile 				= et_mobile.getText().toString().trim();
		countryCode 		= tv_country_code.getText().toString().trim();
		country 			= (CountryModel) tv_country.getTag();
		state 				= (StateModel) tv_state.getTag();
		city 				= (CityModel) tv_city.getTag();

		final NewDriverRequestModel requestModel = new NewDriverRequestModel();
		requestModel.city_id = city.getCity_id();
		requestModel.state_id = state.getState_id();
		requestModel.country_id = country.getCountry_id();
		requestModel.email = email;
		requestModel.firstname = firstName;
		requestModel.password = password;
		requestModel.confirm_password = confirmPassword;
		requestModel.mobileno = mobile;
		requestModel.mobile_code = countryCode;
		requestModel.referral_code = referralCode;
		requestModel.lastname = lastName;
		requestModel.device_id = DeviceUtils.getUniqueDeviceId();
		requestModel.device_type = "A";
		requestModel.device_token = NotificationPrefs.getInstance(this).getNotificationToken();

		// Call newDriver Request
		displayProgressBar(false);
		// handleNewDriverResponse later reads this request model back from the response under the
		// extra key "new_driver", to pass it to the OTP dialog.
		webRequestHelper.new_driver(requestModel, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks for the latest notification token on every resume. onSubmit reads the token from
		// NotificationPrefs at the moment of submitting.
		NotificationService.generateLatestToken();
	}

	private void showOtpDialog(final NewDriverRequestModel requestModel){
		final VerifyOtpDialog otpDialog = new VerifyOtpDialog();
		otpDialog.setRequestModel(requestModel);
		otpDialog.setType("V");
		otpDialog.setListeners(new VerifyOtpDialog.OnOtpConfirmListener() {
			@Override
			public void onOtpConfirmListener(UserModel model) {
				otpDialog.dismiss();
				((MyApplication)getApplication()).getUserPrefs().saveLoggedInUser(model);
				sendActivityFinish(SignUpActivity.this, MainActivity.class);
			}
		});
		otpDialog.show(getFm(), otpDialog.getClass().getSimpleName());

	}

	private void getCountries(){
		displayProgressBar(false);
		webRequestHelper.countries(this);
	}

	private void getStates(){
		// With no country selected nothing is requested, and stateList stays as it was.
		if(tv_country.getTag() != null){
			displayProgressBar(false);
			webRequestHelper.states(((CountryModel)tv_country.getTag()).getCountry_id(), this);
		}
	}

	private void getCities(){
		if(tv_state.getTag() != null){
			displayProgressBar(false);
			webRequestHelper.cities(((StateModel)tv_state.getTag()).getState_id(), this);
		}
	}

	@Override
	public void onWebRequestCall(WebRequest webRequest) {
		// Adds the "lang" header to every request this activity sends, before the base class
		// handles the call.
		webRequest.addHeader("lang", "1");
		super.onWebRequestCall(webRequest);
	}

	@Override
	public void onWebRequestResponse(WebRequest webRequest) {
		super.onWebRequestResponse(webRequest);
		dismissProgressBar();
		// Request ids route responses: 1 to countries, 2 to states, 3 to cities, 4 to the
		// new-driver OTP step. A country response clears all three lists and a state response
		// clears states and cities, so no child list outlives its parent.
		if(webRequest.isSuccess()){
			switch(webRequest.getWebRequestId()){
				case 1:
					clearLists(countryList);
					clearLists(stateList);
					clearLists(cityList);
					handleCountryResponse(webRequest);
					break;

				case 2:
					clearLists(stateList);
					clearLists(cityList);
					handleStatesResponse(webRequest);
					break;

				case 3:
					clearLists(cityList);
					handleCityResponse(webRequest);
					break;

				case 4:
					handleNewDriverResponse(webRequest);
					break;
			}
		}else {
			String msg = webRequest.getErrorMessageFromResponse();
			// A failed request shows an error only when the response has a non-empty message;
			// otherwise it fails silently.
			if(isValidString(msg))
				webRequest.showInvalidResponse(msg);
		}
	}

	/**
	 * Accepts a null list and does nothing then.
	 */
	private void clearLists(List list){
		if(list != null && list.size() > 0)
			list.clear();
	}

	private void handleNewDriverResponse(WebRequest webRequest) {
		final OtpResponseModel responseModel = webRequest.getResponsePojo(OtpResponseModel.class);
		if (responseModel != null) {
			final NewDriverRequestModel requestModel = (NewDriverRequestModel) webRequest.getExtraData("new_driver");
			// Utils.showOtp is given the response data before the dialog opens.
			Utils.showOtp(this, responseModel.getData());
			showOtpDialog(requestModel);
		}
	}

	private void handleCountryResponse(WebRequest webRequest){
		final CountriesResponseModel responseModel = webRequest.getResponsePojo(CountriesResponseModel.class);
		if(responseModel != null){
			List<CountryModel> countryModelList = responseModel.getData();
			// Null or empty data leaves the list empty. showDataDialog then shows a "not
			// available" message for states or cities instead of a picker.
			if(countryModelList != null && countryModelList.size() > 0){
				countryList.addAll(responseModel.getData());
			}
		}
	}

	private void handleStatesResponse(WebRequest webRequest){
		final StateResponseModel stateResponseModel = webRequest.getResponsePojo(StateResponseModel.class);
		if(stateResponseModel != null){
			List<StateModel> data = stateResponseModel.getData();
			if(data != null && data.size() > 0)
				stateList.addAll(data);
		}
	}

	private void handleCityResponse(WebRequest webRequest){
		final CityResponseModel cityResponseModel = webRequest.getResponsePojo(CityResponseModel.class);
		if(cityResponseModel != null){
			List<CityModel> data = cityResponseModel.getData();
			if(data != null && data.size() > 0)
				cityList.addAll(data);
		}
	}

	/**
	 * Opens a picker over list for the given label. The pick sets the label's text from toString,
	 * stores the model in its tag, and starts the next fetch in the chain.
	 */
	private void showDataDialog(String title, final TextView textView, final List list){

		Validate validate;
		// An empty list never opens a dialog. For states, an unselected country leaves the message
		// to validCountry; otherwise the state-unavailable message shows. For cities, the state
		// check follows the same pattern. An empty country list just returns without a message.
		if(list.size() == 0){
			validate = getValidate();

			if(validate == null)
				return;

			if(textView == tv_state){
				if(!validate.validCountry(tv_country, true)){
					return;
				}else {
					showErrorMsg(getString(R.string.state_not_available_in_this_country_msg));
					return;
				}
			}

			if(textView == tv_city){
				if(!validate.validState(tv_country, tv_state, true))
					return;
				else{
					showErrorMsg(getString(R.string.city_not_available_in_this_state));
					return;
				}
			}
			return;
		}

		final DataDialog dialog = new DataDialog();
		dialog.setDataList(list);
		dialog.setTitle(title);
		dialog.setOnItemSelectedListeners(new DataDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelectedListener(int position) {
				dialog.dismiss();
				textView.setText(list.get(position).toString());
				textView.setTag(list.get(position));
				switch (textView.getId()){
					case R.id.tv_country:
						// Picking a country fills the mobile code and fetches its states. Picking
						// a state fetches its cities. Picking a city ends the chain, since no case
						// matches tv_city.
						String code = ((CountryModel)list.get(position)).getCountry_mobile_code();
						tv_country_code.setText(code);
						clearLists(stateList);
						clearLists(cityList);
						getStates();
						break;

					case R.id.tv_state:
						clearLists(cityList);
						getCities();
						break;
				}
			}
		});
		dialog.show(getFm(), DataDialog.class.getSimpleName());
	}

	/**
	 * Puts the placeholder strings back and clears the tags, so validation sees no selection until
	 * the user picks again.
	 */
	private void resetStateCity(){
		tv_city.setText(getString(R.string.City));
		tv_state.setText(getString(R.string.State));
		tv_city.setTag(null);
		tv_state.setTag(null);
	}

	private void resetCity(){
		tv_city.setText(getString(R.string.City));
		tv_city.setTag(null);
	}

	/**
	 * Submission happens only when the two-argument check returns false and the one-argument check
	 * returns true; either other result stops here. onPermissionGranted calls this again after a
	 * grant.
	 */
	private void goToForward() {
		if(PermissionHelperNew.hasSMSPermission(this, this))
			return;

		if(!PermissionHelperNew.hasSMSPermission(this)) {
			return;
		}
		onSubmit();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if(permissions != null && permissions.length  > 0)
			callOnResume = false;
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// This activity is passed to PermissionHelperNew, which it implements as the
		// OnSpecificPermissionGranted listener.
		PermissionHelperNew.onSpecificRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onPermissionGranted(boolean specificPermissionGranted, boolean specificPermissionDeniedForever, String permission, int requestCode) {
		switch (requestCode) {
			// Only request code 1229 is handled. A grant retries goToForward, a permanent denial
			// shows the never-ask alert, and any other denial shows the deny alert.
			case 1229:
				if(specificPermissionGranted) {
					goToForward();
				}else if(specificPermissionDeniedForever) {
					PermissionHelperNew.showNeverAskAlert(this, true, requestCode);
				}else {
					PermissionHelperNew.showSpecificDenyAlert(this, permission, requestCode, true);
				}
				break;
		}
	}
}
