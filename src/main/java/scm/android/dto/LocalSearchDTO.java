/*
 * Holds search and sort state for a list screen, with a map of per-tab copies keyed by tab number
 * that take the parent's text and spinner value when first added.
 */
package scm.android.dto;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

/**
 * Silences the Android lint hint to use SparseArray for the Integer-keyed map.
 */
@SuppressLint("UseSparseArrays")
public class LocalSearchDTO {
	
	private String searchText = "";
	private int sortTextIndex = 1;
	private boolean isAsc = true,isFirst = true;

	private int searchSpnVal = 0;
	private Map<Integer,LocalSearchDTO> tabsLocalSearchDto =  new HashMap<Integer,LocalSearchDTO>();

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public boolean isAsc() {
		return isAsc;
	}

	public void setAsc(boolean isAsc) {
		this.isAsc = isAsc;
	}

	public int getSortTextIndex() {
		return sortTextIndex;
	}

	public void setSortTextIndex(int sortTextIndex) {
		this.sortTextIndex = sortTextIndex;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public int getSearchSpnVal() {
		return searchSpnVal;
	}

	public void setSearchSpnVal(int searchSpnVal) {
		this.searchSpnVal = searchSpnVal;
	}

	public void addTabDto(Integer i, LocalSearchDTO localSearchDTO) {
		if(tabsLocalSearchDto==null){
			tabsLocalSearchDto =  new HashMap<Integer,LocalSearchDTO>();
		}
		// Only the first DTO registered for a key is kept; it receives the parent's current search
		// text and spinner value, overwriting its own, and later calls with that key leave the
		// stored one unchanged.
		if(!tabsLocalSearchDto.containsKey(i)){
			localSearchDTO.setSearchText(searchText);
			localSearchDTO.setSearchSpnVal(searchSpnVal);
			tabsLocalSearchDto.put(i, localSearchDTO);
		}
	}

	public LocalSearchDTO getLocalSearchDtoByTab(int i) {
		if(tabsLocalSearchDto!=null){
			if(tabsLocalSearchDto.containsKey(i)){
				return tabsLocalSearchDto.get(i);
			}
		}
		return null;
	}

}
