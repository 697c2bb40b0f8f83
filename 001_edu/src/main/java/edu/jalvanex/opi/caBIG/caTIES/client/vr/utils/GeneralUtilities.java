package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils;

/**
 * The older name of UIUtilities, which its callers in the order views and constraint panels use.
 */
public class GeneralUtilities extends UIUtilities {
}
