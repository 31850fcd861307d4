/*
 * Keeps form configurations (SCM_Forms), saved form requests (SCM_FormRequests) and custom field
 * definitions (SCM_CustomFields) for a profile in SQLite. Server JSON arrays are bulk inserted
 * through compiled statements, with the whole JSON element kept as text next to its key columns.
 * Reads turn rows back into FormDetails or FormsDTO objects by mixing fixed positions (0 Id, 2
 * AutoCreateId, 6 JSON text, 7 Status, 9 submitted date) with name lookups, so both form tables
 * must keep that column layout. getCustomFields, getData and getOffLineFormsCount open the
 * database themselves; the other methods use db as they find it, so the caller must have opened
 * it. Many methods catch errors and return an empty, zero or null result.
 */
package scm.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import scm.android.dto.FormDetails;
import scm.android.dto.FormsDTO;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;

public class FormsAdapter extends AbstractDataBaseHelper<FormsDTO> {



    public FormsAdapter(Context context) {
        super(context);
    }


    /**
     * Inserts one SCM_Forms row per array element, reusing one compiled statement. ProfileId comes
     * from Constants.SelectedProfile, not from the JSON, and every row gets Status 1. A missing key
     * or non-object element stops the loop and throws to the caller, whose transaction then drops
     * the rows already inserted.
     */
    public void bulkInsertFormConfigurations(JSONArray createConfigArray) {
        // Bind indexes 1 to 11 follow this column list; index 6 keeps the full element, which
        // getAutoCreateDetails later parses back from column 6.
        String sql = "INSERT INTO SCM_Forms (ProfileId, AutoCreateId, CustomerGroupId, ProductId, TestTypeId, FormDetails, Status, CustomerName, ProductName, TestTypeName, ConfigName) VALUES (?,?,?,?,?,?,?,?,?,?,?);";
        // db is compiled against as is, with no open() here, so the caller must have opened the
        // database and, for the all-or-nothing effect, run this inside its transaction.
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            int length = createConfigArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonCreateConfig = createConfigArray.getJSONObject(i);
                statement.clearBindings();
                statement.bindLong(1, Constants.SelectedProfile.getProfileId());
                // The JSON keys are matched case-sensitively, so "AutoCreateID" and "TestTypeID"
                // must arrive spelled exactly this way.
                statement.bindString(2, jsonCreateConfig.getString("AutoCreateID"));
                statement.bindString(3, jsonCreateConfig.getString("CustomerGroupID"));
                statement.bindString(4, jsonCreateConfig.getString("ProductId"));
                statement.bindString(5, jsonCreateConfig.getString("TestTypeID"));
                // Keys that have no column of their own survive only inside this text.
                statement.bindString(6, jsonCreateConfig.toString());
                statement.bindLong(7, 1);
                statement.bindString(8, jsonCreateConfig.getString("CustomerName"));
                statement.bindString(9, jsonCreateConfig.getString("ProductName"));
                statement.bindString(10, jsonCreateConfig.getString("TestTypeName"));
                statement.bindString(11, jsonCreateConfig.getString("ConfigName"));
                statement.executeInsert();
            }
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        } finally {
            // Closing in finally releases the compiled statement whether the loop finished or
            // threw.
            statement.close();
        }


    }

    /**
     * Opens and closes the database itself and returns one JSONObject per matching FieldDetails
     * row. Errors end the read quietly: if the third row holds invalid JSON the array holds the
     * first two, and a query failure gives an empty array.
     */
    public JSONArray getCustomFields(int profileId, String customerGroupId, String productId) {

        Cursor cursor = null;
        JSONArray customFields = new JSONArray();
        try {
            open();

            // All four filters are bound as text; the module value comes from the global
            // Constants.SELECTED_MODULE, not from an argument.
            cursor = db.rawQuery("select FieldDetails from SCM_CustomFields where ProfileId=? and CustomerGroupId=? and ProductId=? and ModuleType=?", new String[]{String.valueOf(profileId), customerGroupId, productId, Integer.toString(Constants.SELECTED_MODULE)});

            while (cursor.moveToNext()) {

                JSONObject obj = new JSONObject(cursor.getString(0));

                customFields.put(obj);
            }


        } catch (Exception ex) {

        }

        finally {
            if (cursor != null)
                cursor.close();
            // close() runs on every path, even when open() itself failed.
            close();
        }
        return customFields;
    }

    /**
     * ModuleType is always written as 1. getCustomFields matches SELECTED_MODULE, so these rows
     * are found only while that value is 1. On failure the trace is printed and the error goes to
     * the caller.
     */
    public void bulkInsertCustomFields(JSONArray customFieldsArray) {
        String sql = "INSERT INTO SCM_CustomFields (ProfileId, CustomerGroupId, ProductId,FieldDetails,ModuleType) VALUES (?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            int length = customFieldsArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonCreateConfig = customFieldsArray.getJSONObject(i);
                statement.clearBindings();
                statement.bindLong(1, Constants.SelectedProfile.getProfileId());
                // The key is "CustomerGroupId" here but "CustomerGroupID" in the form
                // configuration payload; getString matches case exactly.
                statement.bindString(2, jsonCreateConfig.getString("CustomerGroupId"));
                statement.bindString(3, jsonCreateConfig.getString("ProductId"));
                // The full element is kept as FieldDetails, which getCustomFields parses back as
                // one object per row.
                statement.bindString(4, jsonCreateConfig.toString());
                statement.bindString(5, Integer.toString(1));
                statement.executeInsert();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IllegalStateException(ex);
        } finally {
            statement.close();
        }


    }

    /**
     * Removes the profile's ModuleType 1 custom fields, the only type bulkInsertCustomFields
     * writes; any error is ignored and the caller is not told.
     */
    public void DeleteCustomFields(int profileId) {
        try {


            db.delete("SCM_CustomFields", " profileid = ? and ModuleType=?", new String[]{Integer.toString(profileId),Integer.toString(1)});
        } catch (Exception ex) {

        }
    }


    /**
     * Delete form configurations details from DB
     *
     * @param profileId current login profileId
     */
    public void deleteAllFormConfigurations(int profileId) {
        try {
            // Only SCM_Forms is cleared; saved requests stay, unlike deleteAllFormsConfigurations.
            db.delete("SCM_Forms", " profileid = ? ", new String[]{Integer.toString(profileId)});
        } catch (Exception ex) {

        }
    }

    /**
     * Clears one profile's rows from eight tables in turn. Five of the deletes keep to ModuleType
     * 1, while SCM_Forms, SCM_FormRequests and SCM_CustomerSubsidary lose every row of the
     * profile. A failure skips the deletes after it without notice, and no transaction is opened
     * here, so earlier deletes stay unless the caller wraps this in one.
     */
    public void deleteAllFormsConfigurations(int profileId) {
        try {
            db.delete("SCM_Forms", " profileid = ? ", new String[]{Integer.toString(profileId)});
            db.delete("SCM_FormRequests", " profileid = ? ", new String[]{Integer.toString(profileId)});
            db.delete("SCM_CustomerMRL", " profileid = ? and ModuleType=?", new String[]{Integer.toString(profileId),Integer.toString(1)});
            db.delete("SCM_RDSpecialValues", " profileid = ? and ModuleType=?", new String[]{Integer.toString(profileId),Integer.toString(1)});
            db.delete("SCM_RDValidationRules", " profileid = ? and ModuleType=?", new String[]{Integer.toString(profileId),Integer.toString(1)});

            db.delete("SCM_CustomFields", " profileid = ? and ModuleType=?", new String[]{Integer.toString(profileId),Integer.toString(1)});

            db.delete("SCM_CAComments", " ProfileId = ? and ModuleType=?", new String[]{Integer.toString(profileId),Integer.toString(1)});

            db.delete("SCM_CustomerSubsidary", "ProfileId = ?", new String[]{Integer.toString(profileId)});


        } catch (Exception ex) {

        }
    }

    /**
     * Counts the profile's configurations in one status; if the query throws, the trace is printed
     * and 0 comes back, the same as an empty result.
     */
    public int getFormsCount(int profileId, int status) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery("SELECT count(*) From SCM_Forms where ProfileId = ?  and Status = ?", new String[]{Integer.toString(profileId), Integer.toString(status)});
            // count(*) always yields exactly one row, so moveToFirst needs no check.
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return count;

    }





    /**
     * tabIndex 2 lists saved requests with Status 2 to 7, newest Id first; any other value lists
     * configurations by TestTypeId descending. An error leaves only the rows read so far.
     */
    public List<FormDetails> getFormsList(int profileId, int tabIndex) {
        List<FormDetails> formsList = new ArrayList<FormDetails>();
        Cursor cursor = null;

        try {
            if (tabIndex == 2) {
                // The ORDER BY is written into the selection string and orderBy is null; query
                // places the selection after WHERE, so the clause still ends up last in the SQL.
                cursor = db.query("SCM_FormRequests", null, "ProfileId = ? and Status in (2,3,4,5,6,7)  order by Id desc", new String[]{Integer.toString(profileId)}, null, null, null);
            } else {
                cursor = db.query("SCM_Forms", null, "ProfileId = ? order by TestTypeId desc", new String[]{Integer.toString(profileId)}, null, null, null);
            }


            if (cursor.moveToFirst()) {
                do {
                    FormDetails formDetails = new FormDetails();
                    // Fixed positions assume both tables put Id at 0, AutoCreateId at 2 and Status
                    // at 7; names are used only for the three display columns.
                    formDetails.setId(cursor.getInt(0));
                    formDetails.setAutoCreateID(cursor.getString(2));

                    formDetails.setCustomerName(cursor.getString(cursor.getColumnIndex("CustomerName")));
                    formDetails.setProductName(cursor.getString(cursor.getColumnIndex("ProductName")));
                    formDetails.setTestTypeName(cursor.getString(cursor.getColumnIndex("TestTypeName")));
                    // Status is read as text and parsed; a null value throws
                    // NumberFormatException, which stops the loop.
                    formDetails.setStatus(Integer.parseInt(cursor.getString(7)));
                    if (tabIndex == 2) {
                        // Column 9 is read as the submitted date only for requests.
                        formDetails.setSubmittedDate(cursor.getString(9));
                    }
                    formsList.add(formDetails);


                } while (cursor.moveToNext());

            }
        } catch (Exception ex) {

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return formsList;

    }

    /**
     * Returns the first matching row, or null when none matches or the read fails early. For
     * tabIndex 2 the request is found by Id, profile and AutoCreateId; otherwise the configuration
     * is found by profile and AutoCreateId alone, so with duplicate AutoCreateIds the first row
     * the query returns wins.
     */
    public FormDetails getAutoCreateDetails(int profileId, String autoCreateId, int tabIndex, int id) {
        Cursor cursor = null;
        FormDetails formDetails = null;
        try {

            if (tabIndex == 2) {
                cursor = db.query("SCM_FormRequests", null, "Id = ? and ProfileId = ? and AutoCreateId = ?", new String[]{Integer.toString(id), Integer.toString(profileId), autoCreateId}, null, null, null);
            } else {
                cursor = db.query("SCM_Forms", null, "ProfileId = ? and AutoCreateId = ? ", new String[]{Integer.toString(profileId), autoCreateId}, null, null, null);
            }


            if (cursor.moveToFirst()) {


                formDetails = new FormDetails();
                // With tabIndex 1 the Id stays at FormDetails' default rather than the row's.
                if (tabIndex != 1)
                    formDetails.setId(cursor.getInt(0));
                formDetails.setAutoCreateID(cursor.getString(2));
                formDetails.setStatus(Integer.parseInt(cursor.getString(7)));
                // The object already exists before this parse, so invalid JSON in column 6 returns
                // it with Id, AutoCreateID and Status set but no JSON object.
                formDetails.setJsonFormObject(new JSONObject(cursor.getString(6)));

            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return formDetails;

    }


    /**
     * save form request details to db
     *
     * @param profileId        current login profileid
     * @param autoCreateId     autoCreateId
     * @param customerGroupId  customerGroupId
     * @param productId        productId
     * @param testTypeId       testTypeId
     * @param formDetails      formDetails
     * @param status           status
     * @param refNum           refNum
     * @param customerName     customerName
     * @param productName      productName
     * @param testTypeName testTypeName
     */
    public void saveFormRequest(int profileId, String autoCreateId, String customerGroupId, String productId, String testTypeId, String formDetails, int status, String refNum, String customerName, String productName, String testTypeName) {
        ContentValues formDetailsValues = new ContentValues();
        formDetailsValues.put("ProfileId", profileId);
        formDetailsValues.put("AutoCreateId", autoCreateId);
        formDetailsValues.put("CustomerGroupId", customerGroupId);
        formDetailsValues.put("ProductId", productId);
        formDetailsValues.put("TestTypeId", testTypeId);
        formDetailsValues.put("FormRequests", formDetails);
        formDetailsValues.put("Status", status);
        formDetailsValues.put("CustomerName", customerName);
        formDetailsValues.put("ProductName", productName);
        formDetailsValues.put("TestTypeName", testTypeName);
        // Without a reference number the column is left out of the insert.
        if (refNum != null) {
            formDetailsValues.put("ReferenceNumber", refNum);
        }
        // The time is stamped at save even without a reference number; updateFormRequest restamps
        // it only when one is given.
        formDetailsValues.put("SubmittedDateTime", Helper.getCurrentDateTime());

        // insert returns the new row id, or -1 on failure, and neither is checked; getMaxId can
        // read the id afterwards.
        db.insert("SCM_FormRequests", null, formDetailsValues);
    }

    /**
     * it returns last insert id from table
     *
     * @return id
     */
    public int getMaxId() {
        int value = 0;
        Cursor c = null;
        try {
            c = db.rawQuery("select last_insert_rowid() from SCM_FormRequests", null);
            c.moveToFirst();
            value = c.getInt(0);
        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
        }
        return value;
    }


    /**
     * it return seq number for a table
     *
     * @param tableName table name
     * @return auto_increment_seq value
     */
    public int printAutoIncrements(String tableName) {
        int value = 0;
        String query = "" + "SELECT * FROM SQLITE_SEQUENCE";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String sqLiteSequenceTableName = cursor.getString(cursor.getColumnIndex("name"));
                if (tableName.equals(sqLiteSequenceTableName)) {
                    value = Integer.parseInt(cursor.getString(cursor.getColumnIndex("seq")));
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return value;
    }

    /**
     * update forms details in db
     *
     * @param profileId    current login profileid
     * @param autoCreateId autoCreateId
     * @param status       status
     * @param refNum       refNum
     */
    public void updateFormRequest(int profileId, String autoCreateId, String jsonString, int status, int Id, String refNum) {
        ContentValues formDetailsValues = new ContentValues();

        formDetailsValues.put("FormRequests", jsonString);
        formDetailsValues.put("Status", status);
        if (refNum != null) {
            formDetailsValues.put("ReferenceNumber", refNum);
            formDetailsValues.put("SubmittedDateTime", Helper.getCurrentDateTime());

        }


        db.update("SCM_FormRequests", formDetailsValues, "ProfileId = ? and AutoCreateId = ? and Id = ?", new String[]{Integer.toString(profileId), autoCreateId, Integer.toString(Id)});

    }

    /**
     * status picks the source: 0 lists configurations by TestTypeName descending, 1 lists requests
     * with Status 2, and 2 lists requests with Status 3 to 7. Any other value leaves the cursor
     * null and returns an empty list. Opens for reading and closes itself.
     */
    @Override
    public List<FormsDTO> getData(int status, int profileId,int sampleType)
    {
        List<FormsDTO> formsList = new ArrayList<>();
        Cursor  cursor = null;

        try {
            openRead();
            if( status == 0)
            {
                cursor = db.query("SCM_Forms", null, "ProfileId = ?  order by TestTypeName desc", new String[]{Integer.toString(profileId)}, null, null, null);

            }
            else if( status == 1)
            {
                cursor = db.query("SCM_FormRequests", null, "ProfileId = ? and Status in (2) order by Id desc", new String[]{Integer.toString(profileId)}, null, null, null);
            }
            else if(status == 2)
            {
                cursor = db.query("SCM_FormRequests", null, "ProfileId = ? and Status in (3,4,5,6,7)  order by Id desc", new String[]{Integer.toString(profileId)}, null, null, null);

            }


            if (cursor != null && cursor.moveToFirst()) {
                // Name lookups are done once per query, before the loop.
                int customerIndex = cursor.getColumnIndex("CustomerName");
                int productNameIndex = cursor.getColumnIndex("ProductName");
                int testTypeNameIndex =cursor.getColumnIndex("TestTypeName");
                do {
                    FormsDTO formDetails = new FormsDTO();
                    formDetails.setId(cursor.getInt(0));
                    formDetails.setTaskId(cursor.getString(2));
                    // Column 6 is passed on as raw text, unlike getAutoCreateDetails, which parses
                    // it.
                    formDetails.setJsonFormObject(cursor.getString(6));

                    formDetails.setCustomer(cursor.getString(customerIndex));
                    formDetails.setProduct(cursor.getString(productNameIndex));
                    formDetails.setTestType(cursor.getString(testTypeNameIndex));


                    formDetails.setSampleStatus(Integer.parseInt(cursor.getString(7)));
                    // isEmpty covers both null and the empty string, so rows without a date skip
                    // the setter; the date is trimmed before it is handed over with the context.
                    if(!TextUtils.isEmpty(cursor.getString(9)))
                        formDetails.setSubmittedDate(cursor.getString(9).trim(),getContext());
                    formsList.add(formDetails);
                } while (cursor.moveToNext());

            }
        } catch (Exception ex) {

        } finally {

            if (cursor != null) {
                cursor.close();
            }
            close();
        }

        return formsList;
    }


    /**
     * Counts the profile's requests with Status 2 to 7, the same set getFormsList shows for
     * tabIndex 2. -1 means the read failed before a cursor existed, which sets it apart from a
     * real count of 0.
     */
    public int getOffLineFormsCount(int profileId) {

        int formscount = -1;
        Cursor cursor = null;
        try {
            openRead();
            cursor = db.query("SCM_FormRequests", null, "ProfileId = ? and Status in (2,3,4,5,6,7)  ", new String[]{Integer.toString(profileId)}, null, null, null);


            if (cursor != null) {
                formscount = cursor.getCount();


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return formscount;

    }
}
