/*
 * Defines and migrates the app's local SQLite schema: profiles and their settings, samples,
 * images, sample batches, forms and their submitted requests, and reference data such as custom
 * fields, MRL details, special values, validation rules, comments and subsidiaries, with most
 * tables keyed by ProfileId. SQLiteOpenHelper calls onCreate when no database file exists and
 * onUpgrade when the stored version is lower than the one passed to the constructor. onCreate
 * builds the current full schema in one step. onUpgrade instead applies cumulative version-gated
 * blocks, several of which wipe cached rows and the image folder on disk so that data and files
 * stay in step.
 */
package scm.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

import scm.android.utilities.Common;
import scm.android.utilities.Helper;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * The version passed here is compared with the stored schema version to decide whether
     * onCreate, onUpgrade or neither runs on first open.
     */
    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // ProfileName is UNIQUE, so inserting a second profile with the same name fails unless the
        // caller picks another conflict strategy.
        db.execSQL("CREATE TABLE SCM_Profiles(ProfileId INTEGER PRIMARY KEY AUTOINCREMENT, ProfileName TEXT UNIQUE, TenantAlias TEXT, UserName TEXT, IsDefault TEXT)");
        // This table is created with SessionApplicabletime already present; older databases
        // receive that column from the oldVersion < 15 block instead.
        db.execSQL("CREATE TABLE SCM_ProfileSettings(SettingsId INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, TimeWindow INTEGER, SRVsSelectionType INTEGER, BlueThermEnable INTEGER, DataRole TEXT, AccessPermissions TEXT, ColumnsSum TEXT,SessionApplicabletime integer)");

        // The composite UNIQUE constraint lets one SampleId appear once per profile and sample
        // type, e.g. the same SampleId under two SamplesType values is allowed.
        db.execSQL("CREATE TABLE SCM_Samples(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, SampleId TEXT, SamplesType INTEGER, SampleDetails TEXT, SampleCreatedDate TEXT, Status INTEGER, ReferenceNumber TEXT, SubmittedDateTime TEXT, CustomerName TEXT, ProductName TEXT, TestTypeName TEXT,SampleNo TEXT,TestID TEXT, UNIQUE(ProfileId,SampleId,SamplesType))");
        db.execSQL("CREATE TABLE SCM_Images ( ImageId INTEGER PRIMARY KEY AUTOINCREMENT,Module TEXT,Samplekey INTEGER,AnalyteId TEXT,ImageLevel TEXT,ImageNo TEXT,Status INTEGER,ProfileId INTEGER);");

        db.execSQL("CREATE TABLE SCM_AddSamples(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, BatchId TEXT, TestTypeId TEXT, SampleDetails TEXT, Status INTEGER, SampleCreatedDate TEXT,IDDetails TEXT,CustomerName TEXT,ProductName TEXT,TestTypeName TEXT,BatchStatus TEXT,ConfigWizardFields TEXT)");
        db.execSQL("CREATE TABLE SCM_AddSamplesRequests(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, BatchId TEXT, TestTypeId TEXT, SampleRequests TEXT, Status INTEGER, ReferenceNumber TEXT, SubmittedDateTime TEXT,IDDetails TEXT,CustomerName TEXT,ProductName TEXT,TestTypeName TEXT)");
        db.execSQL("CREATE TABLE SCM_MobileCreateRequests(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, MobileCreateID TEXT, RequestDetails TEXT, Status INTEGER, ReferenceNumber TEXT,ConfigName TEXT,CustomerName TEXT,ProductName TEXT,TestTypeName TEXT,ModuleType INTEGER)");

        db.execSQL("CREATE TABLE SCM_Forms(FormId INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, AutoCreateId TEXT, CustomerGroupId TEXT, ProductId TEXT, TestTypeId TEXT, FormDetails TEXT, Status INTEGER, CustomerName TEXT, ProductName TEXT, TestTypeName TEXT,ConfigName TEXT)");
        db.execSQL("CREATE TABLE SCM_FormRequests(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, AutoCreateId TEXT, CustomerGroupId TEXT, ProductId TEXT, TestTypeId TEXT, FormRequests TEXT, Status INTEGER, ReferenceNumber TEXT,SubmittedDateTime TEXT, CustomerName TEXT, ProductName TEXT, TestTypeName TEXT)");
        db.execSQL("CREATE TABLE SCM_CUSTOMFIELDS(FieldId INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, CustomerGroupId TEXT, ProductId TEXT,FieldDetails TEXT,BatchId TEXT,ModuleType INTEGER)");
        db.execSQL("CREATE TABLE SCM_CustomerMRL(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, CustomerGroupId TEXT, ProductId TEXT, TestTypeId TEXT, RDVId TEXT, CustomerMRLDetails TEXT, Status INTEGER,ModuleType INTEGER)");
        db.execSQL("CREATE TABLE SCM_RDSpecialValues(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, RDVId TEXT, SpecialValuesDetails TEXT,ModuleType INTEGER)");
        db.execSQL("CREATE TABLE SCM_RDValidationRules(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, RDVId TEXT, ValidationRulesDetails TEXT,ModuleType INTEGER)");
        db.execSQL("CREATE TABLE SCM_CAComments(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, CustomerId TEXT, TestTypeId TEXT, CACommentsDetails TEXT, Status INTEGER,ModuleType INTEGER)");
        // The text Id must be unique per ProfileId, while autoId is only the internal row key.
        db.execSQL("CREATE TABLE SCM_CustomerSubsidary(autoId INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, Id TEXT, value TEXT, parentId TEXT, Status INTEGER, UNIQUE(ProfileId,Id))");

        // A fresh database starts without any previously stored images
        File dirs = new File(Common.SCMImagesPath);
        if (dirs.exists()) {
            Common.deleteDirectory(dirs);
        }
    }

    /**
     * The blocks are cumulative checks rather than a switch, so a database at version 13 runs the
     * < 14, < 15 and < 16 blocks in that order. SQLiteOpenHelper wraps this call in a transaction,
     * so a failing statement rolls back the schema changes and leaves the stored version
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Databases older than 11 lack these two tables; creating them here lets the later blocks
        // that drop and recreate SCM_CAComments find it in place.
        if (oldVersion < 11) {
            db.execSQL("CREATE TABLE SCM_CAComments(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, CustomerId TEXT, TestTypeId TEXT, CACommentsDetails TEXT, Status INTEGER,ModuleType INTEGER)");
            db.execSQL("CREATE TABLE SCM_CustomerSubsidary(autoId INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, Id TEXT, value TEXT, parentId TEXT, Status INTEGER, UNIQUE(ProfileId,Id))");
        }


        if (oldVersion < 12) {
            // A null where clause removes every row, so all cached samples are discarded rather
            // than converted to the new layout.
            db.delete("SCM_Samples", null, null);
            db.delete("SCM_Images", null, null);

            db.delete("SCM_Forms", null, null);
            db.delete("SCM_FormRequests", null, null);
            db.delete("SCM_CustomerMRL", null, null);
            db.delete("SCM_RDSpecialValues", null, null);
            db.delete("SCM_RDValidationRules", null, null);


            db.delete("SCM_MobileCreateRequests", null, null);


            db.delete("SCM_AddSamples", null, null);
            db.delete("SCM_AddSamplesRequests", null, null);

            // Images on disk are removed together with the SCM_Images rows, so no row refers to a
            // missing file and no file is left without a row.
            File dirs = new File(Helper.SCMImagesMain);
            Common.deleteDirectory(dirs);

            // Columns are added after the rows are cleared; SQLite table names are
            // case-insensitive, so SCM_CustomFields addresses the SCM_CUSTOMFIELDS table.
            db.execSQL("Alter table SCM_AddSamples ADD COLUMN BatchStatus TEXT");
            db.execSQL("Alter table SCM_CustomFields ADD COLUMN BatchId TEXT");
            db.execSQL("Alter table SCM_AddSamples ADD COLUMN ConfigWizardFields TEXT");

        }
        if (oldVersion < 14) {
            db.delete("SCM_Samples", null, null);
            db.delete("SCM_Images", null, null);

            db.delete("SCM_Forms", null, null);
            db.delete("SCM_FormRequests", null, null);

            db.delete("SCM_AddSamples", null, null);
            db.delete("SCM_AddSamplesRequests", null, null);

            File dirs = new File(Helper.SCMImagesMain);
            Common.deleteDirectory(dirs);


            // Dropping and recreating replaces the old column layout of these reference tables
            // with the one onCreate uses, losing their rows; IF EXISTS lets this run even when a
            // table is absent.
            db.execSQL("DROP TABLE IF EXISTS SCM_CustomFields");
            db.execSQL("CREATE TABLE SCM_CUSTOMFIELDS(FieldId INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, CustomerGroupId TEXT, ProductId TEXT,FieldDetails TEXT,BatchId TEXT,ModuleType INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS SCM_CustomerMRL");
            db.execSQL("CREATE TABLE SCM_CustomerMRL(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, CustomerGroupId TEXT, ProductId TEXT, TestTypeId TEXT, RDVId TEXT, CustomerMRLDetails TEXT, Status INTEGER,ModuleType INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS SCM_RDSpecialValues");
            db.execSQL("CREATE TABLE SCM_RDSpecialValues(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, RDVId TEXT, SpecialValuesDetails TEXT,ModuleType INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS SCM_RDValidationRules");
            db.execSQL("CREATE TABLE SCM_RDValidationRules(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, RDVId TEXT, ValidationRulesDetails TEXT,ModuleType INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS SCM_CAComments");
            db.execSQL("CREATE TABLE SCM_CAComments(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, CustomerId TEXT, TestTypeId TEXT, CACommentsDetails TEXT, Status INTEGER,ModuleType INTEGER)");
        }
        if (oldVersion < 15) {
            // Existing rows get NULL in the new column, which the update below then overwrites
            // with 0.
            db.execSQL("Alter table SCM_ProfileSettings ADD COLUMN SessionApplicabletime integer");
            // Removes profiles whose UserName equals either of the two bound literal values, e.g.
            // a row with UserName "NewUser" is deleted while "alice" stays.
            db.delete("SCM_Profiles", "UserName in (?,?)", new String[]{new String("SelectUser"), new String("NewUser")});
            ContentValues values = new ContentValues();
            values.put("SessionApplicabletime", 0);
            // A null where clause applies the value to every settings row, so all existing
            // profiles start with SessionApplicabletime 0.
            db.update("SCM_ProfileSettings", values, null, null);

        }
        // Repeats the data wipe and table rebuild of the < 14 block, so a database that was
        // already at version 14 or 15 also gets a cleared cache and fresh reference tables.
        if (oldVersion < 16) {
            Log.e("SCM", "upgrade is called");
            db.delete("SCM_Samples", null, null);
            db.delete("SCM_Images", null, null);
            db.delete("SCM_Forms", null, null);
            db.delete("SCM_FormRequests", null, null);
            db.delete("SCM_AddSamples", null, null);
            db.delete("SCM_AddSamplesRequests", null, null);

            File dirs = new File(Helper.SCMImagesMain);
            Common.deleteDirectory(dirs);

            // Recreated with the same definitions as onCreate, so upgraded and freshly created
            // databases end with matching reference tables.
            db.execSQL("DROP TABLE IF EXISTS SCM_CustomFields");
            db.execSQL("CREATE TABLE SCM_CUSTOMFIELDS(FieldId INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, CustomerGroupId TEXT, ProductId TEXT,FieldDetails TEXT,BatchId TEXT,ModuleType INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS SCM_CustomerMRL");
            db.execSQL("CREATE TABLE SCM_CustomerMRL(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, CustomerGroupId TEXT, ProductId TEXT, TestTypeId TEXT, RDVId TEXT, CustomerMRLDetails TEXT, Status INTEGER,ModuleType INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS SCM_RDSpecialValues");
            db.execSQL("CREATE TABLE SCM_RDSpecialValues(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, RDVId TEXT, SpecialValuesDetails TEXT,ModuleType INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS SCM_RDValidationRules");
            db.execSQL("CREATE TABLE SCM_RDValidationRules(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, RDVId TEXT, ValidationRulesDetails TEXT,ModuleType INTEGER)");
            db.execSQL("DROP TABLE IF EXISTS SCM_CAComments");
            db.execSQL("CREATE TABLE SCM_CAComments(Id INTEGER PRIMARY KEY AUTOINCREMENT, ProfileId INTEGER, CustomerId TEXT, TestTypeId TEXT, CACommentsDetails TEXT, Status INTEGER,ModuleType INTEGER)");
        }

    }
}
