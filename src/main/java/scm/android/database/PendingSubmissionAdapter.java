/*
 * Gathers locally stored submissions still waiting to be sent, from four tables, into one map
 * keyed FORMS, TASKS, ADDSAMPLE and CREATEBATCH. Each entry carries the row Id as key, the stored
 * JSON parsed into an object, and the status. Forms, samples and added samples count as pending at
 * Status 5 or 6; batch requests use their own rule. After sending, the update methods write the
 * reference number and new status back by that Id. Each reader opens and closes the database
 * itself, and errors are swallowed, so a failed query or bad JSON only shortens a list.
 */
package scm.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import scm.android.dto.PendingSubmissionModel;
import scm.android.utilities.Helper;

public class PendingSubmissionAdapter extends DataBaseAdapter {

    public PendingSubmissionAdapter(Context con) {
        super(con);
    }

    /**
     * Builds the four lists one after another while each helper opens and closes the database;
     * synchronized keeps two callers of this method on the same adapter from interleaving those
     * steps. The update methods are not synchronized.
     */
    public synchronized Map<String, ArrayList<PendingSubmissionModel>> getPendingSubmissions() {
        Map<String, ArrayList<PendingSubmissionModel>> pendingSubmissions = new HashMap<>();
        pendingSubmissions.put("FORMS", getFormsSubmissions());
        pendingSubmissions.put("TASKS", getSampleSubmissions());
        pendingSubmissions.put("ADDSAMPLE", getAddSampleSubmissions());
        pendingSubmissions.put("CREATEBATCH", getCreateBatchSubmissions());
        return pendingSubmissions;
    }

    private ArrayList<PendingSubmissionModel> getCreateBatchSubmissions() {
        Cursor cursor = null;
        ArrayList<PendingSubmissionModel> createBatchSubmissions = new ArrayList<>();
        try {
            openRead();
            // Status 4 rows always match, and status 3 rows only when ReferenceNumber holds the
            // text "null", passed as a bound argument; a SQL NULL would not match "=". Rows come
            // newest MobileCreateID first, though the key taken is Id.
            cursor = db.query("SCM_MobileCreateRequests", null, "Status in (4) or (Status in (3) and ReferenceNumber = ?) order by MobileCreateID desc", new String[]{new String("null")}, null, null, null, null);

            while (cursor.moveToNext()) {
                PendingSubmissionModel createBatchSubmissionModel = new PendingSubmissionModel();
                createBatchSubmissionModel.setSampleKey(cursor.getInt(cursor.getColumnIndex("Id")));

                // A row whose RequestDetails is not valid JSON throws here and ends the list at
                // the rows before it.
                createBatchSubmissionModel.setSampleJSONObject(new JSONObject(cursor.getString(cursor.getColumnIndex("RequestDetails"))));
                createBatchSubmissionModel.setSampleStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                createBatchSubmissions.add(createBatchSubmissionModel);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        return createBatchSubmissions;
    }

    private ArrayList<PendingSubmissionModel> getAddSampleSubmissions() {
        Cursor cursor = null;
        ArrayList<PendingSubmissionModel> addSampleSubmissions = new ArrayList<>();
        try {
            openRead();
            cursor = db.query("SCM_AddSamplesRequests", null, "Status in (5,6) order by Id desc", null, null, null, null);

            while (cursor.moveToNext()) {
                PendingSubmissionModel addSampleSubmissionModel = new PendingSubmissionModel();
                addSampleSubmissionModel.setSampleKey(cursor.getInt(cursor.getColumnIndex("Id")));

                addSampleSubmissionModel.setSampleJSONObject(new JSONObject(cursor.getString(cursor.getColumnIndex("SampleRequests"))));
                addSampleSubmissionModel.setSampleStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                addSampleSubmissions.add(addSampleSubmissionModel);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        return addSampleSubmissions;
    }

    private ArrayList<PendingSubmissionModel> getSampleSubmissions() {

        Cursor cursor = null;
        ArrayList<PendingSubmissionModel> tasks = new ArrayList<>();
        try {
            openRead();
            cursor = db.query("SCM_Samples", null, "Status in (5,6) order by Id desc", null, null, null, null);

            while (cursor.moveToNext()) {
                PendingSubmissionModel sampleSubmissionModel = new PendingSubmissionModel();
                sampleSubmissionModel.setSampleKey(cursor.getInt(cursor.getColumnIndex("Id")));

                sampleSubmissionModel.setSampleJSONObject(new JSONObject(cursor.getString(cursor.getColumnIndex("SampleDetails"))));
                sampleSubmissionModel.setSampleStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                tasks.add(sampleSubmissionModel);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        return tasks;
    }

    private ArrayList<PendingSubmissionModel> getFormsSubmissions() {

        Cursor cursor = null;
        ArrayList<PendingSubmissionModel> modelsArray = new ArrayList<PendingSubmissionModel>();
        try {
            openRead();
            cursor = db.query("SCM_FormRequests", null, "Status in (5,6) order by Id desc", null, null, null, null);

            while (cursor.moveToNext()) {
                PendingSubmissionModel model = new PendingSubmissionModel();
                model.setSampleKey(cursor.getInt(cursor.getColumnIndex("Id")));

                model.setSampleJSONObject(new JSONObject(cursor.getString(cursor.getColumnIndex("FormRequests"))));
                model.setSampleStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                modelsArray.add(model);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        return modelsArray;
    }


    /**
     * Writes the reference number, the new status and the current time to one SCM_Samples row by
     * Id, the key getSampleSubmissions handed out. Setting a status other than 5 or 6 takes the
     * row off the pending list; failures are ignored.
     */
    public void updateTasks(int key, String refNum, int status) {
        ContentValues sampleDetailsValues = new ContentValues();
        sampleDetailsValues.put("ReferenceNumber", refNum);
        sampleDetailsValues.put("Status", status);
        sampleDetailsValues.put("SubmittedDateTime", Helper.getCurrentDateTime());

        try {
            open();
            db.update("SCM_Samples", sampleDetailsValues, "Id = ?", new String[]{String.valueOf(key)});
        } catch (Exception ex) {

        } finally {
            close();
        }
    }


    /**
     * Same update for SCM_FormRequests; the new status also decides which of
     * FormsAdapter.getData's lists the row appears in.
     */
    public void updateForms(int key, String refNum, int status) {

        ContentValues sampleDetailsValues = new ContentValues();
        sampleDetailsValues.put("ReferenceNumber", refNum);
        sampleDetailsValues.put("Status", status);
        sampleDetailsValues.put("SubmittedDateTime", Helper.getCurrentDateTime());

        try {
            open();
            db.update("SCM_FormRequests", sampleDetailsValues, "Id = ?", new String[]{String.valueOf(key)});
        } catch (Exception ex) {

        } finally {
            close();
        }
    }

    /**
     * Same update for SCM_AddSamplesRequests, with the same rule for leaving the pending list.
     */
    public void updateAddSample(int key, String refNum, int status) {

        ContentValues sampleDetailsValues = new ContentValues();
        sampleDetailsValues.put("ReferenceNumber", refNum);
        sampleDetailsValues.put("Status", status);
        sampleDetailsValues.put("SubmittedDateTime", Helper.getCurrentDateTime());

        try {
            open();
            db.update("SCM_AddSamplesRequests", sampleDetailsValues, "Id = ?", new String[]{String.valueOf(key)});
        } catch (Exception ex) {

        } finally {
            close();
        }
    }

    /**
     * Unlike the other updates, no SubmittedDateTime is written. A status 3 row given a real
     * reference number, for example, no longer matches the "null" text test and leaves the pending
     * list.
     */
    public void updateCreateBatch(int key, String refNum, int status) {

        ContentValues sampleDetailsValues = new ContentValues();
        sampleDetailsValues.put("ReferenceNumber", refNum);
        sampleDetailsValues.put("Status", status);

        try {
            open();
            db.update("SCM_MobileCreateRequests", sampleDetailsValues, "Id = ?", new String[]{String.valueOf(key)});
        } catch (Exception ex) {

        } finally {
            close();
        }
    }


}
