/*
 * Converts section headers between an upper-case, colon-terminated legacy form and a title-cased
 * pretty form, and turns section names into index field names. Every method is a stateless string
 * transform, reached through the one shared instance that getInstance creates on first call.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.index;

import org.apache.commons.lang.StringUtils;

public class CaTIES_SectionNameMangler {
	
	private static CaTIES_SectionNameMangler singleton = null;
	
	public static CaTIES_SectionNameMangler getInstance(){
		if(singleton == null) singleton = new CaTIES_SectionNameMangler();
		return singleton;
	}
	
	/**
	 * Upper-cases the header and appends a colon, so "Final Diagnosis" becomes "FINAL DIAGNOSIS:",
	 * the form convertFromLegacyFormatToPrettyFormat reads back.
	 */
	public String convertFromPrettyFormatToLegacyFormat(String prettyFormattedSectionHeader){
		String legacyFormattedSectionHeader = prettyFormattedSectionHeader;
		legacyFormattedSectionHeader = legacyFormattedSectionHeader.toUpperCase();
		legacyFormattedSectionHeader += ":";
		return legacyFormattedSectionHeader;
	}

	public String convertFromLegacyFormatToPrettyFormat(String legacyFormattedSectionHeader){
		String prettyFormattedSectionHeader = legacyFormattedSectionHeader;
		// Only a single trailing colon is stripped, then the header is split on single whitespace
		// characters and each word is re-cased, e.g. "FINAL DIAGNOSIS:" becomes "Final Diagnosis".
		prettyFormattedSectionHeader = prettyFormattedSectionHeader.replaceAll(":$", "");
		String [] prettyFormattedSectionHeaderParts = prettyFormattedSectionHeader.split("\\s");
		prettyFormattedSectionHeader = "";
		for(String prettyFormattedSectionHeaderPart : prettyFormattedSectionHeaderParts){
			prettyFormattedSectionHeader += capitalize(prettyFormattedSectionHeaderPart);
			prettyFormattedSectionHeader += " ";
		}
		return prettyFormattedSectionHeader.trim();
	}
	
	private String capitalize(String inputWord){
		// Expects a non-empty word because substring(0,1) needs at least one character; two
		// adjacent whitespace characters in a header produce an empty word here.
		String firstLetter = inputWord.substring(0,1);
		String remainder = inputWord.substring(1);
		return firstLetter.toUpperCase() + remainder.toLowerCase();
	}

	public String getDocumentTextFieldNameFromSectionName(String sectionName){
		final String sectionFieldNameSuffix = deriveSectionFieldNameSuffix(sectionName);
		return "document_text_" + sectionFieldNameSuffix;
	}
	
	public String getConceptCodeSetFieldNameFromSectionName(String sectionName){
		return "concept_code_set_" + deriveSectionFieldNameSuffix(sectionName);
	}
	
	private String deriveSectionFieldNameSuffix(String sectionName){
		
		// Null or blank names give an empty suffix, so the field name is just the prefix;
		// otherwise each run of non-alphanumerics becomes one underscore, e.g. " Final Diagnosis:
		// " becomes "final_diagnosis_".
		String result = StringUtils.trimToEmpty(sectionName);
		
		if( ! StringUtils.isEmpty(result) ) {			
			result = result.replaceAll("[^A-Za-z0-9]+", "_").toLowerCase();
		}
		
		return result;
		
	}
	
	
}
