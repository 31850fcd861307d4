/*
 * Loads one page of list rows for a screen by choosing a database adapter call from the Type given
 * at construction. getData casts the stored adapter to the class that Type expects, opens it for
 * reading, fetches the page and closes the adapter in a finally block. A fetch that throws is
 * swallowed and leaves the result null, so callers must handle a null list.
 */
package scm.android.dto;

import java.util.ArrayList;

import scm.android.database.AddSamplesAdapter;
import scm.android.database.CreateAdapter;
import scm.android.database.FormsAdapter;
import scm.android.database.SamplesAdapter;

public class GenericDisplay<T> {
    private Type type;
    /**
     * Must be the adapter class the type expects: SamplesAdapter for TYPE_TASK and TYPE_RETEST,
     * and CreateAdapter, FormsAdapter or AddSamplesAdapter for the other three types.
     */
    private Object adapter;

    public static enum Type {
        TYPE_TASK, TYPE_CREATE_BATCH, TYPE_RETEST, TYPE_FORM,TYPE_ADDSAMPLES
    }

    public Type getType() {
        return type;
    }

    public GenericDisplay(Type type, Object adapter) {
        this.type = type;
        this.adapter = adapter;
    }

    /**
     * Only TYPE_TASK and TYPE_RETEST pass filter on; the other types ignore it. The unchecked cast
     * means T must match the row class the adapter returns, or the mismatch surfaces later when
     * elements are read.
     */
    public ArrayList<T> getData(int pageStart, int batchSize, int filter) {
        ArrayList<T> mList = null;
        switch (type) {
            case TYPE_TASK:
                try {
                    ((SamplesAdapter) adapter).openRead();
                    mList = (ArrayList<T>) ((SamplesAdapter) adapter)
                            .getSamplesList(pageStart, batchSize, filter);
                } catch (Exception e) {
                } finally {
                    ((SamplesAdapter) adapter).close();
                }
                break;

            case TYPE_CREATE_BATCH:
                try {
                    ((CreateAdapter) adapter).openRead();
                    mList = (ArrayList<T>) ((CreateAdapter) adapter)
                            .getCreateList(pageStart, batchSize);
                } catch (Exception e) {
                } finally {
                    ((CreateAdapter) adapter).close();
                }
                break;


            // Retest runs the same samples query as tasks; any difference comes from the adapter
            // and filter passed in.
            case TYPE_RETEST:
                try {
                    ((SamplesAdapter) adapter).openRead();
                    mList = (ArrayList<T>) ((SamplesAdapter) adapter)
                            .getSamplesList(pageStart, batchSize, filter);
                } catch (Exception e) {
                } finally {
                    ((SamplesAdapter) adapter).close();
                }
                break;


            case TYPE_FORM:
                try {
                    ((FormsAdapter) adapter).openRead();
                    mList = (ArrayList<T>) ((FormsAdapter) adapter)
                            .getFormsList(pageStart, batchSize);
                } catch (Exception e) {
                } finally {
                    ((FormsAdapter) adapter).close();
                }
                break;

            case TYPE_ADDSAMPLES:
                try {
                    ((AddSamplesAdapter) adapter).openRead();
                    mList = (ArrayList<T>) ((AddSamplesAdapter) adapter)
                            .getAddSamplesList(pageStart, batchSize);
                } catch (Exception e) {
                } finally {
                    ((AddSamplesAdapter) adapter).close();
                }
                break;

            default:
                break;
        }
        return mList;
    }



}
