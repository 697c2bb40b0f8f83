/*
 * Runs a fixed series of lookups against the NCI EVS vocabulary API and writes every result to the
 * log4j logger at debug level. main first queries NCI_Thesaurus description-logic concepts (a
 * wildcard search, a name lookup, properties, history ancestors and descendants, edit actions,
 * retirement, sub- and super-concepts), then runs a MetaThesaurus search. Whole concepts go
 * through printConceptArray, which hands each semantic-type array to printSemanticArray. One outer
 * try covers all of main, so an uncaught failure skips every later step; a few calls have their
 * own try so their failure is only printed.
 */
package edu.jalvanex.opi.caBIG.caTIES.server;

import gov.nih.nci.EVS.bean.Concept;
import gov.nih.nci.EVS.bean.ConceptUniqueIdentifier;
import gov.nih.nci.EVS.bean.Definition;
import gov.nih.nci.EVS.bean.DescLogicConcept;
import gov.nih.nci.EVS.bean.History;
import gov.nih.nci.EVS.bean.MetaThesaurusConcept;
import gov.nih.nci.EVS.bean.Property;
import gov.nih.nci.EVS.bean.SemanticType;
import gov.nih.nci.EVS.bean.Source;
import gov.nih.nci.EVS.search.DescLogicConceptSearchCriteria;
import gov.nih.nci.EVS.search.MetaThesaurusConceptSearchCriteria;

import org.apache.log4j.Logger;

public class EVSDemo {
  private static Logger logger = Logger.getLogger(EVSDemo.class);
  
 

  

  public static void main(String[] args) 
  {
    logger.debug("Running the NCI Thesaurus ");
    String tname = "";
    try {
		DescLogicConceptSearchCriteria dlcsc = new DescLogicConceptSearchCriteria();
	    DescLogicConcept dlc = new DescLogicConcept();
	    
//	      ---------> extraction by Vocabulary and conceptName 
	    
	    
	    MetaThesaurusConceptSearchCriteria mtcsc  = new MetaThesaurusConceptSearchCriteria();
	    MetaThesaurusConcept mtc = new MetaThesaurusConcept();
	    
	    
	    String vocabquery = "NCI_Thesaurus";
	    String conceptname = "Gene";
	    // The limit caps the wildcard search below at ten results, and it stays set when the same
	    // criteria object is reused for the name lookup.
	    dlcsc.setLimit(10);
	    //Listing of concepts starting with "Gen"
	    
	    dlcsc.setSearchTerm("Gen*");
	    dlcsc.setVocabularyName("NCI_Thesaurus");
	    Concept[] concept_array = dlc.search(dlcsc);
	    
	    
	    for (int i = 0 ; i < concept_array.length; i++){
	    	logger.debug(concept_array[i].getName());
	    }
	    
	    
//	    Looking up a single concept by name
	    
	    dlcsc.setSearchTerm("Gene");
	    dlcsc.setVocabularyName("NCI_Thesaurus");
	    // Reuses dlcsc, changing only the search term, so the name lookup keeps the earlier
	    // vocabulary and limit.
	    DescLogicConcept ObjDescLogicConcept = dlc.getConceptByName(dlcsc);  //extracting the information of the term Gene
	    
	 
	    // The single concept is wrapped in a one-element array so it can go through
	    // printConceptArray like a search result.
	    concept_array = new Concept[1];
	    concept_array[0] = ObjDescLogicConcept;
	    printConceptArray(concept_array);
	    
//-------------------NCI_Thesaurus		 
	    //getPropertiesByConceptName(vocabulary, conceptName)
	    
	    Property[] properties = dlc.getPropertiesByConceptName("NCI_Thesaurus","Gene");
	    
	    for (int i = 0; i < properties.length ; i++){
			   logger.debug(properties[i].getName()+"  --->  "+ properties[i].getValue()+"\n");
			   
		   }
	     
	    //extracting ancestor or descendant concept codes from the concept history
	    
	    boolean atBaseline = false;
	    String term = "C21434"; 	  
	    
	    String conceptName = "";
		String baseline = "5/7/2003";
		String compare = "12/12/2003";
	    // atBaseline, baseline and compare are passed through unchanged to getAncestors; the
	    // returned codes are logged one per line.
	    String[] ancestors = new History().getAncestors(vocabquery,term,atBaseline, baseline,compare);
	    
	    for(int i=0; i < ancestors.length; i++)
		{
		   logger.debug("\t"+ ancestors[i]);
		}
	  
	    
//	    getDescendants
	    
	   atBaseline = false;
	   term = "C21434"; 	  
	    
	   conceptName = "";
		baseline = "5/7/2003";
		compare = "12/12/2003";
		String[] Descendants = new History().getDescendants(vocabquery,term,atBaseline, baseline,compare);
		 
	    for(int i=0; i < Descendants.length;i++)
		{
		   logger.debug("\t"+ Descendants[i]);
		}
	    
            // getConceptEditAction(vocabulary, code)
	    
	   try{
		   // Has its own try so a failure here is only printed and the retirement and hierarchy
		   // checks below still run.
		   String[] editActions = new History().getConceptEditAction(vocabquery, term);
		    
		    for (int i =0; i < editActions.length;i++){
		    	logger.debug("\t"+editActions[i]);
		    }
	   }
	   catch(Exception e){
		   e.printStackTrace();
	   }
	    
	    //isRetired(vocabulary, code)
	    
	   try{
	    logger.debug("Concept "+term+" Retired ? :"+new DescLogicConcept().isRetired(vocabquery, term));
	   }
	   catch(Exception e){
		   e.printStackTrace();
	   }
		  
	    //isSubConcept(vocabulary, childName, rootName)
	    
	      String rootConceptName = "Autoantigen Gene";
		    String childConceptName =  "Paraneoplastic Disease Antigen Gene";
		    // The child name comes before the root name in this call.
		    boolean issubConcept = new DescLogicConcept().isSubConcept(vocabquery,childConceptName,rootConceptName);
		    logger.debug(childConceptName+" is subconcept of "+rootConceptName+"? :"+issubConcept);
	    
	    //getSubConcepts
	    logger.debug("Sub Concept of Gene");
	    // conceptname still holds the value set at the top of main; it is replaced below before
	    // the super-concept query.
	    String conceptarray[] = new  DescLogicConcept().getSubConcepts(vocabquery,conceptname,Boolean.FALSE, Boolean.FALSE);
	    for (int i = 0; i< conceptarray.length; i++){
	    	logger.debug("\t"+conceptarray[i]);
	    }
	    
	    //getSuperConcepts
	    conceptname = "Iris";
	    logger.debug("Super Concept of Iris");
	    String[] supconceptarray = new DescLogicConcept().getSuperConcepts(vocabquery,conceptname, Boolean.FALSE, Boolean.FALSE);
	    for (int i = 0; i< supconceptarray.length;i++){
	    	logger.debug("\t"+supconceptarray[i]);
	    }
	  
//	    ----------------------------------> MetaThesaurusConcept Methods
	    
	    tname = "lung";
	    mtcsc.setSearchTerm(tname);
	    // Only two MetaThesaurus results are requested; each is printed in full and then its
	    // semantic types are logged again.
	    mtcsc.setLimit(2);
	   
	    concept_array = mtc.search(mtcsc);
	    printConceptArray(concept_array);
	    
		// These semantic types come from each search result. Results without semantic types
		// are skipped.
	    for (int k = 0; k < concept_array.length; k++){
		SemanticType[] semanticTypeArray = concept_array[k].getSemanticTypes();
	    if (semanticTypeArray != null && semanticTypeArray.length > 0){
	    	printSemanticArray(semanticTypeArray);
	    }
	    }
	    
  
    } catch (Exception exc) {
      logger.debug("Test failed in the main of EVSDemo.java: "+ exc.getMessage());
      exc.printStackTrace();
    }
    
  }

/**
 * Logs each concept's name and code, then its sources, concept unique identifier, semantic types
 * and definitions, skipping any part whose getter returns null.
 */
public static void  printConceptArray(Concept[] concept_array){
		 
		  for (int i = 0 ; i < concept_array.length; i++){
			  // The try is per concept, so an exception on one element is printed and the loop
			  // moves on to the next concept.
			  try{
				  Concept  conceptObj = concept_array[i];
				  
				  logger.debug(conceptObj.getName());
				  logger.debug(conceptObj.getConceptCode());
				  
				  if (conceptObj.getSources() != null){
					  Source[] sourceArray = conceptObj.getSources();
					  for (int j = 0; j < sourceArray.length; j++){
						  logger.debug("Source Abbreviation ==>" + sourceArray[j].getAbbreviation());
						  
					  }
				  }
			

				  if (conceptObj.getConceptUniqueIdentifier() != null){
					  ConceptUniqueIdentifier conceptUID = conceptObj.getConceptUniqueIdentifier();
					  logger.debug(" Is it a UMLS ? :"+conceptUID.isUMLS());
					  logger.debug("CUI :"+ conceptUID.getCUI()+" of Type "+ conceptUID.getType());
				  }
				  
				  if (conceptObj.getSemanticTypes() != null){
					  
					  SemanticType[] semanticTypeArray = conceptObj.getSemanticTypes();
					  if(semanticTypeArray.length > 0){
						  printSemanticArray(semanticTypeArray);
					  }
				  }
				  
				  
				  Definition[] definitionArray;
				  if (conceptObj.getDefinitions() != null){
					  definitionArray = conceptObj.getDefinitions();
					  if(definitionArray.length > 0){
						  for (int j =0 ; j < definitionArray.length; j++){
						
							  logger.debug("Definition  \t"+definitionArray[j].getDefinition()+ "\n");
							  // If a definition has no source, the resulting exception skips the
							  // rest of that concept, because it is caught by the per-concept
							  // catch.
							  logger.debug(" \t\tAbbreviation:"+definitionArray[j].getSource().getAbbreviation() +"  |  ");
							  logger.debug(" \t\tDescription: "+definitionArray[j].getSource().getDescription()+" \n");
						  }
					  }
					  
				  }
			  }catch(Exception e){
				  e.printStackTrace();
			  }
		  }
	}




  /**
   * Logs each element through logger.debug(Object), so the text written is whatever the semantic
   * type's string form is.
   */
  public static void printSemanticArray(SemanticType[] semanticTypeArray) throws Exception{
	  
	  for (int i =0 ; i < semanticTypeArray.length; i++){
		  logger.debug((semanticTypeArray[i]));
	  }
  }
  

}
