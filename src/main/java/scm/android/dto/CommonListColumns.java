/*
 * Holds one row of a list screen as text fields plus a parsed Date used for date sorting, and
 * offers static comparators that sort rows by one column in either direction. Both date setters
 * write the shared sampleDateType field, so whichever setter ran last decides how the date
 * comparators place the row. The text comparators call compareTo on the chosen getter, so every
 * row in a sorted list needs a non-null value in that column. The Context passed to
 * setSubmittedDate is used only during the call and is never stored in a field.
 */
package scm.android.dto;

import android.content.Context;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

import scm.android.utilities.Helper;

public class CommonListColumns implements Serializable {
    private static final long serialVersionUID = 1L;
    private String taskId, testType, product, customer, sampleDate, submittedDate, idDetails, batchStatus;
    /**
     * Parsed form of whichever date was set last; both pairs of date comparators read only this
     * field.
     */
    private Date sampleDateType;

    public Date getSampleDateType() {
        return sampleDateType;
    }

    public String getIdDetails() {
        return idDetails;
    }

    public void setIdDetails(String idDetails) {
        this.idDetails = idDetails;
    }

    public String getBatchStatus() {
        return batchStatus;
    }

    public void setBatchStatus(String batchStatus) {
        this.batchStatus = batchStatus;
    }

    /**
     * Defaults to -1 until setSampleStatus is called.
     */
    private int sampleStatus = -1;

    public int getSampleStatus() {
        return sampleStatus;
    }

    public void setSampleStatus(int sampleStatus) {
        this.sampleStatus = sampleStatus;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    /**
     * Stores the Helper.timeZone result when it is not null and otherwise keeps the raw text, then
     * parses the stored text with Helper.getSortDateFormat into sampleDateType, replacing whatever
     * setSampleDate left there.
     */
    public void setSubmittedDate(String submittedDate, Context mContext) {
        String reqDate = Helper.timeZone(submittedDate, mContext);
        if (reqDate != null)
            this.submittedDate = reqDate;
        else
            this.submittedDate = submittedDate;

        sampleDateType = Helper.getSortDateFormat(this.submittedDate, mContext);

    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    /**
     * Returns sampleDate only when the flag is 0; any other value, such as 1, returns
     * submittedDate instead.
     */
    public String getSampleDate(int isFormStatus) {
        return isFormStatus == 0 ? sampleDate : submittedDate;

    }

    public String getSampleDate() {
        return sampleDate;
    }

    /**
     * A null argument skips the parsing, leaves sampleDateType as it was and sets sampleDate to
     * null.
     */
    public void setSampleDate(String sampleDate) {
        if (sampleDate != null) {
            // Each pair of spaces becomes one and outer blanks are trimmed, then the last three
            // characters are cut off, so a 20-character text ends as 17 characters before
            // getSampleSortFormat parses it; the text needs at least three characters after
            // trimming.
            this.sampleDate = sampleDate.replace("  ", " ").trim();

            int length = this.sampleDate.length();
            this.sampleDate = this.sampleDate.substring(0, length - 3);

            sampleDateType = Helper.getSampleSortFormat(this.sampleDate.trim());
        }
        // the trimmed value is only used for sorting; the original text is kept
        this.sampleDate = sampleDate;
    }

    /* Compare Form Asc & Desc */
    public static Comparator<CommonListColumns> sortAscForm = new Comparator<CommonListColumns>() {
        @Override
        public int compare(CommonListColumns object1, CommonListColumns object2) {
            // String.compareTo compares character codes, so uppercase letters sort before
            // lowercase ones.
            return object1.getTestType().compareTo(object2.getTestType());
        }
    };

    public static Comparator<CommonListColumns> sortDscForm = new Comparator<CommonListColumns>() {

        public int compare(CommonListColumns object1, CommonListColumns object2) {
            // Descending order comes from swapping the two operands rather than negating the
            // result.
            return object2.getTestType().compareTo(object1.getTestType());
        }
    };


    /* Compare Job ID Asc & Desc */

    public static Comparator<CommonListColumns> sortAscJobID = new Comparator<CommonListColumns>() {
        @Override
        public int compare(CommonListColumns object1, CommonListColumns object2) {
            // A null idDetails on either row throws a NullPointerException during sorting.
            return object1.getIdDetails().compareTo(object2.getIdDetails());
        }
    };

    public static Comparator<CommonListColumns> sortDscJobID = new Comparator<CommonListColumns>() {

        public int compare(CommonListColumns object1, CommonListColumns object2) {
            return object2.getIdDetails().compareTo(object1.getIdDetails());
        }
    };

    /* Compare Task ID Asc & Desc */
    public static Comparator<CommonListColumns> sortAscTaskID = new Comparator<CommonListColumns>() {
        @Override
        public int compare(CommonListColumns object1, CommonListColumns object2) {
            // Task IDs are compared as text, so "10" sorts before "9".
            return object1.getTaskId().compareTo(object2.getTaskId());
        }
    };

    public static Comparator<CommonListColumns> sortDscTaskID = new Comparator<CommonListColumns>() {

        public int compare(CommonListColumns object1, CommonListColumns object2) {
            return object2.getTaskId().compareTo(object1.getTaskId());
        }
    };

    /* Compare Resource Asc & Desc */
    public static Comparator<CommonListColumns> sortAscResource = new Comparator<CommonListColumns>() {
        @Override
        public int compare(CommonListColumns object1, CommonListColumns object2) {
            // The Resource comparators sort on the product field.
            return object1.getProduct().compareTo(object2.getProduct());
        }
    };

    public static Comparator<CommonListColumns> sortDscResource = new Comparator<CommonListColumns>() {

        public int compare(CommonListColumns object1, CommonListColumns object2) {
            return object2.getProduct().compareTo(object1.getProduct());
        }
    };

    /* Compare Program Asc & Desc */
    public static Comparator<CommonListColumns> sortAscProgram = new Comparator<CommonListColumns>() {
        @Override
        public int compare(CommonListColumns object1, CommonListColumns object2) {
            // The Program comparators sort on the customer field.
            return object1.getCustomer().compareTo(object2.getCustomer());
        }
    };

    public static Comparator<CommonListColumns> sortDscProgram = new Comparator<CommonListColumns>() {

        public int compare(CommonListColumns object1, CommonListColumns object2) {
            return object2.getCustomer().compareTo(object1.getCustomer());
        }
    };

    /* Compare Date Sample Asc & Desc */
    public static Comparator<CommonListColumns> sortAscDateSample = new Comparator<CommonListColumns>() {
        @Override
        public int compare(CommonListColumns object1, CommonListColumns object2) {
            // Both ascending date comparators pass false and both descending ones pass true;
            // Helper.getCompareDate orders the two Date values from that flag.
            return Helper.getCompareDate(object1.getSampleDateType(),
                    object2.getSampleDateType(), false);
        }
    };

    public static Comparator<CommonListColumns> sortDscDateSample = new Comparator<CommonListColumns>() {

        public int compare(CommonListColumns object1, CommonListColumns object2) {
            return Helper.getCompareDate(object1.getSampleDateType(),
                    object2.getSampleDateType(), true);
        }
    };

    /* Compare Date Submitted Asc & Desc */
    public static Comparator<CommonListColumns> sortAscDateSubmitted = new Comparator<CommonListColumns>() {
        @Override
        public int compare(CommonListColumns object1, CommonListColumns object2) {
            // Reads sampleDateType, the same field the sample-date comparators use, so rows follow
            // their submitted date only when setSubmittedDate was the last date setter called on
            // each of them.
            return Helper.getCompareDate(object1.getSampleDateType(),
                    object2.getSampleDateType(), false);
        }
    };

    public static Comparator<CommonListColumns> sortDscDateSubmitted = new Comparator<CommonListColumns>() {

        public int compare(CommonListColumns object1, CommonListColumns object2) {
            return Helper.getCompareDate(object1.getSampleDateType(),
                    object2.getSampleDateType(), true);
        }
    };


    /* Compare Status Asc & Desc */
    public static Comparator<CommonListColumns> sortAscStatus = new Comparator<CommonListColumns>() {
        @Override
        public int compare(CommonListColumns object1, CommonListColumns object2) {
            // A row whose batch status was never set holds null and makes this comparison throw.
            return object1.getBatchStatus().compareTo(object2.getBatchStatus());
        }
    };

    public static Comparator<CommonListColumns> sortDscStatus = new Comparator<CommonListColumns>() {

        public int compare(CommonListColumns object1, CommonListColumns object2) {
            return object2.getBatchStatus().compareTo(object1.getBatchStatus());
        }
    };

    @Override
    public String toString() {
        // Prints only task ID, test type, product, customer and sampleDate; submitted date, ID
        // details, batch status and sample status are left out.
        return "Task ID : " + taskId + "- Test Type : " + testType + "- Product : " + product + " - customer : " + customer + " - SampleDate : " + sampleDate;
    }
}
