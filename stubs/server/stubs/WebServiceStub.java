/*
 * Routes every request through one synchronized handler, so calls run one at a time, and the JSON
 * store, reference counter and upload lists change without overlap. Path segments 2 and 3 name the
 * call, and segment 4 names the tenant alias. GET calls read later segments for the user, role,
 * day window or search text; POST calls parse a JSON body. Any exception while answering becomes
 * status 500 with the body "Failure". Each accepted submission gets a reference made of a kind
 * letter, a slash and a counter that starts at 1. Uploads are accepted only for references already
 * issued.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's web service, which can't be had here. It listens on 127.0.0.1:443 over
 * HTTPS (the hosts file beside it points the service's host names there; the build makes the
 * certificate for those names, which the test JVM trusts and serves as javax.net.ssl.keyStore)
 * and answers the calls the app makes from a store that it keeps: tenants, their users, and per data role the samples awaiting results,
 * the batches offered for adding samples and the form configurations, with their reference data.
 * The store loads from data.json beside this file, or from data a test hands it. Submissions are
 * recorded in the store: a resulted sample leaves the awaiting list, a form submission makes a batch,
 * an added sample joins its batch, and uploaded images are kept under the reference they name.
 */
public class WebServiceStub {

	static final String TASKS_ID = "1635f1e6-3ff9-4583-bd85-51fa81f270ba";
	static final String FORMS_ID = "9e980b82-251f-4ec4-89b1-f9fc0fb4dcef";
	static final String JOBS_ID = "829CE9AD-568C-4273-A278-60226C2BDF8B";

	private final JSONObject store;
	private final long loadedAt = System.currentTimeMillis();
	private final Map<String, JSONObject> submissions = new HashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> files = new HashMap<String, List<JSONObject>>();
	private int nextReference = 1;
	private HttpsServer server;

	public WebServiceStub(JSONObject store) {
		this.store = store;
	}

	/** The store from stubs/server/data.json. */
	public static JSONObject dataFile() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8));
	}

	public WebServiceStub start() throws IOException {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		try {
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public JSONObject store() {
		return store;
	}

	/** What was submitted under a reference this server answered, or null. */
	public synchronized JSONObject submission(String reference) {
		return submissions.get(reference);
	}

	/** The images uploaded under a reference: Index, AnalyteId, IsALCA and Size of each. */
	public synchronized List<JSONObject> files(String reference) {
		List<JSONObject> list = files.get(reference);
		return list == null ? new ArrayList<JSONObject>() : list;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			String[] path = exchange.getRequestURI().getRawPath().split("/");
			String call = path.length > 3 ? (path[2] + "/" + path[3]).toLowerCase(Locale.US) : "";
			if ("GET".equals(exchange.getRequestMethod())) {
				answer = get(call, path);
			} else {
				answer = post(call, new JSONObject(read(exchange.getRequestBody())));
			}
		} catch (Exception e) {
			status = 500;
			answer = "Failure";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String get(String call, String[] path) throws JSONException {
		JSONObject tenant = tenant(path[4]);
		switch (call) {
		case "authentication.svc/validateuser":
			return validateUser(tenant, decode(path[5]), decode(path[6]));
		case "test.svc/samplesawaitingforresults":
			return samplesAwaiting(tenant, role(tenant, decode(path[5])), Integer.parseInt(path[6]), null).toString();
		case "test.svc/searchsamplesawaitingforresults":
			return samplesAwaiting(tenant, role(tenant, decode(path[5])), -1, decode(path[7])).toString();
		case "test.svc/batchestoaddsample":
			return batchesToAddSample(tenant, role(tenant, decode(path[5])), Integer.parseInt(path[6])).toString();
		case "create.svc/getcreateandloaddetails":
			return createAndLoadDetails(tenant, role(tenant, decode(path[5]))).toString();
		default:
			throw new IllegalArgumentException(call);
		}
	}

	private String validateUser(JSONObject tenant, String userName, String password) throws JSONException {
		JSONObject result = new JSONObject();
		JSONObject user = null;
		if (tenant != null) {
			JSONArray users = tenant.getJSONArray("Users");
			for (int i = 0; i < users.length(); i++) {
				if (users.getJSONObject(i).getString("UserName").equalsIgnoreCase(userName)) {
					user = users.getJSONObject(i);
				}
			}
		}
		int attemptsLeft = 0;
		if (tenant == null || !tenant.getBoolean("Active")) {
			result.put("ResponseCode", 1);
		} else if (!tenant.getBoolean("MobileAccess")) {
			result.put("ResponseCode", 2);
		} else if (user == null) {
			result.put("ResponseCode", 3);
		} else {
			int failed = user.optInt("FailedAttempts");
			attemptsLeft = user.getInt("MaxAttempts") - failed;
			boolean matches = user.getString("Password").equals(base64(password));
			if (attemptsLeft <= 0) {
				result.put("ResponseCode", 4);
				attemptsLeft = 0;
			} else if (!matches) {
				user.put("FailedAttempts", failed + 1);
				attemptsLeft--;
				result.put("ResponseCode", attemptsLeft > 0 ? 3 : 4);
			} else {
				user.put("FailedAttempts", 0);
				result.put("ResponseCode", 0);
				result.put("DefaultDataRole", user.getString("DataRole"));
				result.put("SessionTimeout", user.getString("SessionTimeout"));
				result.put("UserName", user.getString("FullName"));
				JSONArray permissions = new JSONArray();
				JSONArray modules = user.getJSONArray("Modules");
				for (String[] module : new String[][] { { "Tasks", TASKS_ID }, { "Forms", FORMS_ID }, { "Jobs", JOBS_ID } }) {
					boolean allowed = false;
					for (int i = 0; i < modules.length(); i++) {
						allowed |= modules.getString(i).equals(module[0]);
					}
					permissions.put(new JSONObject().put("FormElementId", module[1]).put("ActionPermission", allowed ? "3" : "0"));
				}
				result.put("ActionPermissions", permissions);
			}
		}
		result.put("RemainingAttempts", attemptsLeft);
		return new JSONObject().put("ValidateUserResult", result).toString();
	}

	private JSONObject samplesAwaiting(JSONObject tenant, JSONObject role, int days, String sampleNoStart) throws JSONException {
		JSONArray samples = new JSONArray();
		Set<String> batchIds = new HashSet<String>();
		Set<String> rdvIds = new HashSet<String>();
		JSONArray stored = role.getJSONArray("Samples");
		for (int i = 0; i < stored.length(); i++) {
			JSONObject sample = stored.getJSONObject(i);
			boolean wanted = sampleNoStart == null ? createdWithin(sample, days)
					: sample.getString("SampleNo").toLowerCase(Locale.US).startsWith(sampleNoStart.toLowerCase(Locale.US));
			if (sample.optBoolean("Resulted") || !wanted) {
				continue;
			}
			JSONObject answer = copyWithout(sample, "AgeHours", "Resulted");
			answer.put("SampleType", 1);
			answer.put("SampleCreatedDate", created(sample));
			answer.put("TestCreatedDate", created(sample));
			JSONArray analytes = matching(tenant.getJSONArray("CustomerMRLs"), sample.getString("CustomerGroupId"), sample.getString("ProductId"), sample.getString("TestTypeId"));
			answer.put("Analytes", analytes);
			collect(analytes, "RDVId", rdvIds);
			answer.put("SpecialValues", withKey(tenant.getJSONArray("SpecialValues"), "RDVId", collect(analytes, "RDVId", new HashSet<String>())));
			answer.put("CAComments", caComments(tenant, sample.getString("CustomerGroupId"), sample.getString("TestTypeId")));
			samples.put(answer);
			batchIds.add(sample.getString("BatchId"));
		}
		JSONObject result = new JSONObject().put("SamplesDetails", samples);
		if (sampleNoStart == null) {
			result.put("CustomFields", withKey(tenant.getJSONArray("CustomFields"), "BatchId", batchIds));
			result.put("ValidationRules", withKey(tenant.getJSONArray("ValidationRules"), "RDVId", rdvIds));
		}
		return result;
	}

	private JSONObject batchesToAddSample(JSONObject tenant, JSONObject role, int days) throws JSONException {
		JSONArray batches = new JSONArray();
		Set<String> batchIds = new HashSet<String>();
		JSONArray mrls = new JSONArray();
		JSONArray caComments = new JSONArray();
		JSONArray stored = role.getJSONArray("Batches");
		for (int i = 0; i < stored.length(); i++) {
			JSONObject batch = stored.getJSONObject(i);
			if (!createdWithin(batch, days)) {
				continue;
			}
			JSONObject answer = copyWithout(batch, "AgeHours", "AddedSamples");
			answer.put("SampleCreatedDate", created(batch));
			batches.put(answer);
			batchIds.add(batch.getString("BatchId"));
			addAll(mrls, matching(tenant.getJSONArray("CustomerMRLs"), batch.getString("CustomerGroupId"), batch.getString("ProductId"), batch.getString("TestTypeId")));
			addAll(caComments, caComments(tenant, batch.getString("CustomerGroupId"), batch.getString("TestTypeId")));
		}
		Set<String> rdvIds = collect(mrls, "RDVId", new HashSet<String>());
		return new JSONObject().put("SamplesDetails", batches)
				.put("ConfigWizardFields", withKey(tenant.getJSONArray("ConfigWizardFields"), "BatchId", batchIds))
				.put("CustomFields", withKey(tenant.getJSONArray("CustomFields"), "BatchId", batchIds))
				.put("CAComments", caComments).put("CustomerMRLs", mrls)
				.put("SpecialValues", withKey(tenant.getJSONArray("SpecialValues"), "RDVId", rdvIds))
				.put("ValidationRules", withKey(tenant.getJSONArray("ValidationRules"), "RDVId", rdvIds));
	}

	private JSONObject createAndLoadDetails(JSONObject tenant, JSONObject role) throws JSONException {
		JSONArray configs = role.getJSONArray("FormConfigs");
		JSONArray customFields = new JSONArray();
		JSONArray mrls = new JSONArray();
		JSONArray caComments = new JSONArray();
		JSONArray allFields = tenant.getJSONArray("CustomFields");
		for (int i = 0; i < configs.length(); i++) {
			JSONObject config = configs.getJSONObject(i);
			for (int j = 0; j < allFields.length(); j++) {
				JSONObject field = allFields.getJSONObject(j);
				if (!field.has("BatchId") && field.getString("CustomerGroupId").equals(config.getString("CustomerGroupID"))
						&& field.getString("ProductId").equals(config.getString("ProductId"))) {
					customFields.put(field);
				}
			}
			addAll(mrls, matching(tenant.getJSONArray("CustomerMRLs"), config.getString("CustomerGroupID"), config.getString("ProductId"), config.getString("TestTypeID")));
			addAll(caComments, caComments(tenant, config.getString("CustomerGroupID"), config.getString("TestTypeID")));
		}
		Set<String> rdvIds = collect(mrls, "RDVId", new HashSet<String>());
		return new JSONObject().put("CreateConfigList", configs).put("CustomFields", customFields)
				.put("DependentFieldValues", tenant.getJSONArray("DependentFieldValues"))
				.put("CAComments", caComments).put("CustomerMRLs", mrls)
				.put("SpecialValues", withKey(tenant.getJSONArray("SpecialValues"), "RDVId", rdvIds))
				.put("ValidationRules", withKey(tenant.getJSONArray("ValidationRules"), "RDVId", rdvIds));
	}

	private String post(String call, JSONObject body) throws JSONException {
		if (call.equals("test.svc/uploadfile")) {
			return uploadFile(body);
		}
		String reference;
		switch (call) {
		case "test.svc/uploadresultsforsample":
			JSONObject sample = find("Samples", "SampleId", body.getString("SampleId"), null);
			body.getJSONArray("Analytes");
			sample.put("Resulted", true);
			reference = reference("T", body);
			break;
		case "create.svc/createbatchandloadresults":
			body.getJSONArray("Samples").getJSONObject(0).getJSONArray("Analytes");
			reference = reference("F", body);
			newBatch(tenant(body.getString("TenantAlias")), body.getString("AutoCreateID"), body);
			break;
		case "test.svc/addsample":
			JSONObject batch = find("Batches", "BatchId", body.getString("BatchId"), body.getString("TestTypeId"));
			body.getJSONArray("Analytes");
			reference = reference("A", body);
			batch.put("SampleCount", batch.optInt("SampleCount") + 1);
			if (!batch.has("AddedSamples")) {
				batch.put("AddedSamples", new JSONArray());
			}
			batch.getJSONArray("AddedSamples").put(reference);
			break;
		case "create.svc/createbatch":
			JSONObject tenant = tenantWithConfig(body.getString("AutoCreateID"));
			reference = reference("C", body);
			newBatch(tenant, body.getString("ConfigName"), body);
			break;
		default:
			throw new IllegalArgumentException(call);
		}
		return new JSONObject().put("ReferenceNumber", reference).toString();
	}

	private String uploadFile(JSONObject body) {
		try {
			String reference = body.getString("ReferenceNumber");
			if (!submissions.containsKey(reference)) {
				return "Failed";
			}
			byte[] image = Base64.getDecoder().decode(body.getString("Stream"));
			JSONObject file = new JSONObject().put("Index", body.getInt("Index")).put("IsALCA", body.getBoolean("IsALCA"))
					.put("AnalyteId", body.optString("AnalyteId", null)).put("Size", image.length);
			List<JSONObject> list = files.get(reference);
			if (list == null) {
				files.put(reference, list = new ArrayList<JSONObject>());
			}
			list.add(file);
			return "Success";
		} catch (JSONException | IllegalArgumentException e) {
			return "Failed";
		}
	}

	private void newBatch(JSONObject tenant, String from, JSONObject body) throws JSONException {
		if (!tenant.has("CreatedBatches")) {
			tenant.put("CreatedBatches", new JSONArray());
		}
		JSONArray created = tenant.getJSONArray("CreatedBatches");
		created.put(new JSONObject().put("BatchId", "B-" + (created.length() + 1)).put("From", from).put("Details", body));
	}

	private String reference(String kind, JSONObject body) {
		String reference = kind + "/" + nextReference++;
		submissions.put(reference, body);
		return reference;
	}

	/** The stored sample or batch row whose key has the value, in any tenant and role. */
	private JSONObject find(String list, String key, String value, String testTypeId) throws JSONException {
		JSONArray tenants = store.getJSONArray("Tenants");
		for (int t = 0; t < tenants.length(); t++) {
			JSONObject roles = tenants.getJSONObject(t).getJSONObject("Roles");
			for (java.util.Iterator<String> names = roles.keys(); names.hasNext();) {
				JSONArray rows = roles.getJSONObject(names.next()).getJSONArray(list);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					if (row.getString(key).equals(value) && (testTypeId == null || row.getString("TestTypeId").equals(testTypeId))) {
						return row;
					}
				}
			}
		}
		throw new IllegalArgumentException(key + " " + value);
	}

	/** The tenant one of whose roles offers the form configuration. */
	private JSONObject tenantWithConfig(String autoCreateId) throws JSONException {
		JSONArray tenants = store.getJSONArray("Tenants");
		for (int t = 0; t < tenants.length(); t++) {
			JSONObject roles = tenants.getJSONObject(t).getJSONObject("Roles");
			for (java.util.Iterator<String> names = roles.keys(); names.hasNext();) {
				JSONArray configs = roles.getJSONObject(names.next()).getJSONArray("FormConfigs");
				for (int i = 0; i < configs.length(); i++) {
					if (configs.getJSONObject(i).getString("AutoCreateID").equals(autoCreateId)) {
						return tenants.getJSONObject(t);
					}
				}
			}
		}
		throw new IllegalArgumentException(autoCreateId);
	}

	private JSONObject tenant(String alias) throws JSONException {
		JSONArray tenants = store.getJSONArray("Tenants");
		for (int i = 0; i < tenants.length(); i++) {
			if (tenants.getJSONObject(i).getString("TenantAlias").equalsIgnoreCase(alias)) {
				return tenants.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject role(JSONObject tenant, String name) throws JSONException {
		return tenant.getJSONObject("Roles").getJSONObject(name);
	}

	private boolean createdWithin(JSONObject row, int days) throws JSONException {
		return row.getDouble("AgeHours") <= days * 24;
	}

	private String created(JSONObject row) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mma 'UTC'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(loadedAt - (long) (row.getDouble("AgeHours") * 3600000)));
	}

	private JSONArray matching(JSONArray mrls, String customerGroupId, String productId, String testTypeId) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < mrls.length(); i++) {
			JSONObject mrl = mrls.getJSONObject(i);
			if (mrl.getString("CustomerGroupId").equals(customerGroupId) && mrl.getString("ProductId").equals(productId)
					&& mrl.getString("TestTypeId").equals(testTypeId)) {
				result.put(mrl);
			}
		}
		return result;
	}

	private JSONArray caComments(JSONObject tenant, String customerId, String testTypeId) throws JSONException {
		JSONArray all = tenant.getJSONArray("CAComments");
		JSONArray result = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject comment = all.getJSONObject(i);
			if (comment.getString("CustomerId").equals(customerId) && comment.getString("TestTypeId").equals(testTypeId)) {
				result.put(comment);
			}
		}
		return result;
	}

	private static JSONArray withKey(JSONArray rows, String key, Set<String> values) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			if (values.contains(rows.getJSONObject(i).optString(key, null))) {
				result.put(rows.getJSONObject(i));
			}
		}
		return result;
	}

	private static Set<String> collect(JSONArray rows, String key, Set<String> into) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			into.add(rows.getJSONObject(i).optString(key, null));
		}
		return into;
	}

	/** Adds the rows that are not in it yet: one stored row is answered once. */
	private static void addAll(JSONArray into, JSONArray rows) throws JSONException {
		rows:
		for (int i = 0; i < rows.length(); i++) {
			for (int j = 0; j < into.length(); j++) {
				if (into.get(j) == rows.get(i)) {
					continue rows;
				}
			}
			into.put(rows.get(i));
		}
	}

	private static JSONObject copyWithout(JSONObject row, String... keys) throws JSONException {
		JSONObject copy = new JSONObject(row.toString());
		for (String key : keys) {
			copy.remove(key);
		}
		return copy;
	}

	/** The Base64 password of the path: its segment, percent-decoded, without whitespace. */
	private static String base64(String encoded) {
		try {
			return new String(Base64.getDecoder().decode(encoded.replaceAll("\\s", "")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Percent-decoding that keeps '+' (Base64 uses it). */
	private static String decode(String segment) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < segment.length(); i++) {
			char c = segment.charAt(i);
			if (c == '%' && i + 2 < segment.length()) {
				bytes.write(Integer.parseInt(segment.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				bytes.write(c);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
