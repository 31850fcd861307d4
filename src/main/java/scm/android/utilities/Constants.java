package scm.android.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import scm.android.dto.ProfileDetails;

/**
 * Mixes fixed names (tables, service paths, preference file, database) with mutable process-wide
 * state. The mutable fields are plain statics, so every screen and thread shares one copy, and
 * they go back to these initial values when the process restarts.
 */
public class Constants {

	public static final Bitmap bm1=null;
	/**
	 * Together with DefaultDataRole, TimeWindow, SRVsSeletionType and ColumnSum, these
	 * share names with the BlueThermEnable, DataRole, TimeWindow, SRVsSelectionType and ColumnsSum
	 * columns of SCM_ProfileSettings.
	 */
	public static boolean BlueThermEnable;
	public final static String ADDSAMPLE = "AddSample";
	public final static String CREATEBATCH = "CreateBatch";
	public static final int TASKS_MODULE = 0;
	public static final int FORMS_MODULE = 1;
	public static final int JOBS_MODULE = 2;
	/**
	 * Kept outside 0 to 2, so it can never equal a single module's id.
	 */
	public static final int ALL_MODULE = -1;
	public static String DefaultDataRole;
	public static int TimeWindow;
	public static int SRVsSeletionType;
	public static String ColumnSum;
	public static ProfileDetails SelectedProfile;
	
	/**
	 * DecimalFormat pattern: at least one integer digit and up to 13 optional fraction digits, the
	 * same count fractionValue holds. With it, 2.50 prints as 2.5 and 3.0 as 3.
	 */
	public static String noOfDecimalDigits="0.#############";
	public static int fractionValue = 13;
	
	/* Tables */
	/** Name of the SCM Profiles Table */
	public static final String SCM_PROFILES = "SCM_Profiles";
	/** Name of the SCM ProfileSettings Table */
	public static final String SCM_PROFILESETTINGS = "SCM_ProfileSettings";

	public static final String SCM_ADDSAMPLES = "SCM_AddSamples";
	public static final String SCM_ADDSAMPLESREQUESTS = "SCM_AddSamplesRequests";
	/** Name of the SCM Customerfields Table */
	public static final String SCM_CUSTOMFIELDS = "SCM_CustomFields";
	public static final String SCM_CUSTOMERMRL = "SCM_CustomerMRL";
	/** Name of the SCM CustomerSubsidary Table */
	public static final String SCM_CustomerSubsidary = "SCM_CustomerSubsidary";
	/** Name of the SCM CA Comments Table */
	public static final String SCM_CAComments = "SCM_CAComments";
	/** Name of the SCM RDSpecialValues Table */
	public static final String SCM_RDSPECIALVALUES = "SCM_RDSpecialValues";
	/** Name of the SCM Images Table */
	public static final String SCM_IMAGES = "SCM_Images";
	/** Name of the SCM RDValidation Table */
	public static final String SCM_RDVALIDATIONRULES = "SCM_RDValidationRules";
	public static final String SCM_FORMS = "SCM_Forms";
	public static final String SCM_FORMREQUESTS = "SCM_FormRequests";
	/** Name of the SCM Samples Table */
	public static final String SCM_SAMPLES = "SCM_Samples";
	/** Name of the SCMMobileCreate Table */
	public static final String SCM_MOBILECREATEREQUESTS = "SCM_MobileCreateRequests";
	public final static String TEST = "test.svc";
	public final static String CREATE = "create.svc";
	public final static String AUTHENTICATION = "Authentication.svc";

	/**
	 * Answers 204 with an empty body when reached directly. A captive portal intercepts the plain
	 * http request and sends a redirect or its own page instead, which is why the scheme is http.
	 */
	private final static String mWalledGardenUrl = "http://clients3.google.com/generate_204";
	public final static String VALIDATEUSER = "validateuser";
	public final static String SAMPLEDETAILS = "sampledetails";
	public final static String SAMPLESUMMARY = "samplesummary";
	public final static String SAMPLESAWAITINGFORRESULTS = "samplesawaitingforresults";
	public final static String ANALYTESOFSAMPLE = "analytesofsample";
	public final static String UPLOADRESULTSFORSAMPLE = "uploadresultsforsample";
	public final static String UPLOADIMAGES = "uploadfile";
	public final static String CREATEBATCHANDLOADRESULTS = "createbatchandloadresults";
	public final static String BATCHESTOADDSAMPLE = "batchestoaddsample";
	public final static String GETAUTOCREATEDETAILS = "getautocreatedetails";
	public final static String GETCREATEANDLOADDETAILS = "getcreateandloaddetails";
	public final static String ONLINESEARCH = "searchsamplesawaitingforresults";
	/** Name of the URL Constants */
	public final static String URL = "https://ws.vendor-site.example/restapi";
	/**
	 * Used for both the connect and the read timeout, so one probe can block for about 20 seconds.
	 */
	private static final int WALLED_GARDEN_SOCKET_TIMEOUT_MS = 10000;

	// application related information
	public static String userFullName;
	public static boolean isHomeSync = true;
	/**
	 * Holds one of the *_MODULE values; it starts on TASKS_MODULE.
	 */
	public static int SELECTED_MODULE = TASKS_MODULE;

	// variables used in saving images
	public static int SamplesType = 1;
	public static int AnalyteImagesCount = 100;
	public static String str_analyteFlag = null, str_analyteId = null,
			str_analyteName = null;
	public static LinearLayout analyteLevelImageLayout = null,
			correctiveActionImageLayout = null;

	// Shared preferences file name
	public final static String MyPREFERENCES = "SCMobilePref";

	// for creating and upgrading DB
	public final static String DATABASE_NAME = "SCMobile.db";
	public final static int DATABASE_VERSION = 16;

	// module access information
	public static boolean isTasksAllowed = false;
	/**
	 * Like isTasksAllowed, these start false, so no module is open until something sets them.
	 */
	public static boolean isFormsAllowed = false;
	public static boolean isJobsAllowed = false;
	public static int sessionTimeOut = 0;

	// sync flags
	public static boolean syncForms = false;
	public static boolean syncAddSamples = false;
	public static boolean syncTasks = false;
	public static boolean syncJobs = false;
	public static boolean isSyncAllRequired = false;

	// service response status values
	public static String SERVICERESPONSE_SUCCESS = "Success";
	public static String SERVICERESPONSE_FAILURE = "Failure";


	/* Create table queries */
	/** Query for creating SCM_Profiles table */
	public final static String CREATE_SCM_PROFILES =

			"CREATE TABLE "+SCM_PROFILES+"("
					+ "ProfileId INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ProfileName TEXT UNIQUE, "
					+ "TenantAlias TEXT, "
					+ "UserName TEXT, "
					+ "IsDefault TEXT)";

	/** Query for creating SCM_ProfileSettings table */
	public final static String CREATE_SCM_PROFILESETTINGS =

			"CREATE TABLE "+SCM_PROFILESETTINGS+"("
					+ "SettingsId INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ProfileId INTEGER, "
					+ "TimeWindow INTEGER, "
					+ "SRVsSelectionType INTEGER, "
					+ "BlueThermEnable INTEGER, "
					+ "DataRole TEXT, "
					+ "AccessPermissions TEXT, "
					+ "ColumnsSum TEXT,"
					+ "SessionApplicabletime integer)";


	/*** Query for creating SCM_CustomerSubsidary table */
	public final static String CREATE_SCM_CustomerSubsidary =

			"CREATE TABLE "+ SCM_CustomerSubsidary + "("
					+ "autoId INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " ProfileId INTEGER,"
					+ " Id TEXT,"
					+ " value TEXT,"
					+ " parentId TEXT, "
					+ "Status INTEGER, "
					+ "UNIQUE(ProfileId,Id))";

	/*** Query for creating SCM_Samples table */
	public final static String CREATE_SCM_SAMPLES =

			"CREATE TABLE "+ SCM_SAMPLES + "("
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ProfileId INTEGER, "
					+ "SampleId TEXT, "
					+ "SamplesType INTEGER, "
					+ "SampleDetails TEXT, "
					+ "SampleCreatedDate TEXT, "
					+ "Status INTEGER, "
					+ "ReferenceNumber TEXT, "
					+ "SubmittedDateTime TEXT, "
					+ "CustomerName TEXT, "
					+ "ProductName TEXT, "
					+ "TestTypeName TEXT,"
					+ "SampleNo TEXT,"
					+ "TestID TEXT, "
					+ "UNIQUE(ProfileId,SampleId,SamplesType))";

	/*** Query for creating SCM_Images table */
	public final static String CREATE_SCM_IMAGES =

			"CREATE TABLE "+ SCM_IMAGES+" ( "
					+ "ImageId INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "Module TEXT,"
					+ "Samplekey INTEGER,"
					+ "AnalyteId TEXT,"
					+ "ImageLevel TEXT,"
					+ "ImageNo TEXT,"
					+ "Status INTEGER,"
					+ "ProfileId INTEGER);";


	/** Query for creating SCM_AddSamples table */
	public final static String CREATE_SCM_ADDSAMPLES =

			"CREATE TABLE "+ SCM_ADDSAMPLES+"(" 
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ProfileId INTEGER, "
					+ "BatchId TEXT, "
					+ "TestTypeId TEXT, "
					+ "SampleDetails TEXT, "
					+ "Status INTEGER, "
					+ "SampleCreatedDate TEXT,"
					+ "IDDetails TEXT,"
					+ "CustomerName TEXT,"
					+ "ProductName TEXT,"
					+ "TestTypeName TEXT,"
					+ "BatchStatus TEXT," 
					+ "ConfigWizardFields TEXT)";

	/** Query for creating SCM_AddSamplesRequests table */
	public final static String CREATE_SCM_ADDSAMPLESREQUESTS =

			"CREATE TABLE "+ SCM_ADDSAMPLESREQUESTS+"(" 
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ProfileId INTEGER, "
					+ "BatchId TEXT, "
					+ "TestTypeId TEXT, "
					+ "SampleRequests TEXT, "
					+ "Status INTEGER, "
					+ "ReferenceNumber TEXT, "
					+ "SubmittedDateTime TEXT,"
					+ "IDDetails TEXT,"
					+ "CustomerName TEXT,"
					+ "ProductName TEXT,"
					+ "TestTypeName TEXT)";

	/** Query for creating SCM_CustomFields table */
	public final static String CREATE_SCM_CUSTOMFIELDS =

			"CREATE TABLE SCM_CUSTOMFIELDS(" 
					+ "FieldId INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ProfileId INTEGER, "
					+ "CustomerGroupId TEXT, "
					+ "ProductId TEXT,"
					+ "FieldDetails TEXT,"
					+ "BatchId TEXT,"
					+ "ModuleType INTEGER)";

	/** Query for creating SCM_CustomerMRL table */
	public final static String CREATE_SCM_CUSTOMERMRL =

			"CREATE TABLE "+ SCM_CUSTOMERMRL+"(" 
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ProfileId INTEGER, "
					+ "CustomerGroupId TEXT, "
					+ "ProductId TEXT, "
					+ "TestTypeId TEXT, "
					+ "RDVId TEXT, "
					+ "CustomerMRLDetails TEXT, "
					+ "Status INTEGER,"
					+ "ModuleType INTEGER)";

	/** Query for creating SCM_CAComments table */
	public final static String CREATE_SCM_CAComments =

			"CREATE TABLE "+ SCM_CAComments+"(" 
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ProfileId INTEGER, "
					+ "CustomerId TEXT, "
					+ "TestTypeId TEXT, "
					+ "CACommentsDetails TEXT, "
					+ "Status INTEGER,"
					+ "ModuleType INTEGER)";

	/** Query for creating SCM_RDValidationRules table */
	public final static String CREATE_SCM_RDVALIDATIONRULES =

			"CREATE TABLE "+ SCM_RDVALIDATIONRULES+"(" 
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ProfileId INTEGER, "
					+ "RDVId TEXT, "
					+ "ValidationRulesDetails TEXT,"
					+ "ModuleType INTEGER)";

	/** Query for creating SCM_RDSpecialValues table */
	public final static String CREATE_SCM_RDSPECIALVALUES =

			"CREATE TABLE "+ SCM_RDSPECIALVALUES+"(" 
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ProfileId INTEGER, "
					+ "RDVId TEXT, "
					+ "SpecialValuesDetails TEXT,"
					+ "ModuleType INTEGER)";

	/** Query for creating SCM_Forms table */
	public final static String CREATE_SCM_FORMS =

			"CREATE TABLE "+ SCM_FORMS+"(" 
					+ "FormId INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ProfileId INTEGER, "
					+ "AutoCreateId TEXT, "
					+ "CustomerGroupId TEXT, "
					+ "ProductId TEXT, "
					+ "TestTypeId TEXT, "
					+ "FormDetails TEXT, "
					+ "Status INTEGER, "
					+ "CustomerName TEXT, "
					+ "ProductName TEXT, "
					+ "TestTypeName TEXT,"
					+ "ConfigName TEXT)";


	/** Query for creating SCM_FormRequests table */
	public final static String CREATE_SCM_FORMREQUESTS =

			"CREATE TABLE "+SCM_FORMREQUESTS+"("
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ProfileId INTEGER, "
					+ "AutoCreateId TEXT, "
					+ "CustomerGroupId TEXT, "
					+ "ProductId TEXT, "
					+ "TestTypeId TEXT, "
					+ "FormRequests TEXT, "
					+ "Status INTEGER, "
					+ "ReferenceNumber TEXT,"
					+ "SubmittedDateTime TEXT, "
					+ "CustomerName TEXT, "
					+ "ProductName TEXT, "
					+ "TestTypeName TEXT)";

	/** Query for creating SCM_MobileCreate table */
	public final static String CREATE_SCM_MOBILECREATEREQUESTS =

			"CREATE TABLE "+ SCM_MOBILECREATEREQUESTS+"(" 
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ProfileId INTEGER, "
					+ "MobileCreateID TEXT, "
					+ "RequestDetails TEXT, "
					+ "Status INTEGER, "
					+ "ReferenceNumber TEXT,"
					+ "ConfigName TEXT,"
					+ "CustomerName TEXT,"
					+ "ProductName TEXT,"
					+"TestTypeName TEXT,"
					+"ModuleType INTEGER)";


	/** Object used as a shared lock */
	public static Object lockObject = new Object();
	
	
	/**
	 * True only when an active network exists and reports itself connected. This does not show
	 * that the internet is reachable through it; isWalledGardenConnection probes that. Reading the
	 * active network needs the ACCESS_NETWORK_STATE permission.
	 */
	public static boolean isConnected(final Context context) {
		boolean status = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network, for example with every radio off.
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null) {
			if (info.isConnected()) {
				status = true;
			}
		}
		return status;

	}

	/**
	 * Checks whether the connection is behind a captive portal.
	 *
	 * @return true when the probe URL answers with a code other than 204,
	 *         false when it answers 204 or cannot be reached.
	 */
	public static boolean isWalledGardenConnection() {

		// Declared outside the try so the finally block can disconnect it. This method does
		// network I/O; on the main thread Android throws NetworkOnMainThreadException, which is
		// not an IOException and is not caught here.
		HttpURLConnection urlc = null;

		try {
			URL url = new URL(mWalledGardenUrl);
			urlc = (HttpURLConnection) url.openConnection();
			// Keeps a portal's redirect as the answer itself, so no request goes to the address it
			// points at.
			urlc.setInstanceFollowRedirects(false);
			urlc.setConnectTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
			urlc.setReadTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
			// Without this, a stored earlier 204 could answer the probe while a portal is now in
			// the way.
			urlc.setUseCaches(false);
			// Sends the request. A status of 400 or more makes this throw, so such answers end in
			// the catch and also return false.
			urlc.getInputStream();

			// We got a valid response, but not from the real google
			return urlc.getResponseCode() != 204;
		} catch (IOException e) {

			// We did not get an valid response
			return false;
		} finally {
			// Null only when building the URL or opening the connection threw.
			if (urlc != null) {
				urlc.disconnect();
			}
		}
	}

	/**
	 * Clockwise degrees (0, 90, 180 or 270) needed to show the image upright according to its EXIF
	 * orientation tag. A missing tag reads as ORIENTATION_NORMAL and gives 0. Mirrored and
	 * transposed orientations also give 0, since no case matches them. An unreadable file is
	 * logged and gives 0.
	 */
	public static int neededRotation(File file) {
		ExifInterface exif;
		int exifOrientation;
		int rotate = 0;

		try {
			// ExifInterface reads the file here, so a missing or unreadable path throws now rather
			// than in getAttributeInt.
			exif = new ExifInterface(file.getAbsolutePath());
			exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
		} catch (FileNotFoundException e) {
			// This catch has to come before the IOException one, since FileNotFoundException is
			// its subclass and the reverse order does not compile.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rotate;
	}

}
