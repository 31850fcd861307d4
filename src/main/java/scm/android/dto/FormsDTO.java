/*
 * Extends the list-row columns with an integer id and the form's JSON kept as a String, so these
 * rows sort with the inherited comparators.
 */
package scm.android.dto;

public class FormsDTO extends CommonListColumns{
	private static final long serialVersionUID = 1L;
	private int Id;
    private String jsonFormObject;

    public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getJsonFormObject() {
		return jsonFormObject;
	}

	public void setJsonFormObject(String jsonFormObject) {
		this.jsonFormObject = jsonFormObject;
	}
}
