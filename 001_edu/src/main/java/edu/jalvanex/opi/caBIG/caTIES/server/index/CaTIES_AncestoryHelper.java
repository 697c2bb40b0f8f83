package edu.jalvanex.opi.caBIG.caTIES.server.index;

import edu.pitt.coder.PathHelper;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Generalizes a concept code set: each code is followed by all its ancestors in the terminology.
 * A code is a one-letter prefix (A affirmed, N negated) and a concept code, and its ancestors keep
 * that prefix; e.g. "AC0001418" (adenocarcinoma) gives "AC0001418 AC0007097 AC0027651".
 */
public class CaTIES_AncestoryHelper {

	private final PathHelper pathHelper;

	public CaTIES_AncestoryHelper(PathHelper pathHelper) {
		this.pathHelper = pathHelper;
	}

	/** Codes are separated by white space; the result holds each code once, space separated. */
	public String generalize(String conceptCodeSet) {
		Set<String> generalizedCodes = new LinkedHashSet<String>();
		for (String code : StringUtils.split(conceptCodeSet)) {
			generalizedCodes.add(code);
			String prefix = code.substring(0, 1);
			for (String ancestor : pathHelper.getAncestors(code.substring(1)))
				generalizedCodes.add(prefix + ancestor);
		}
		return StringUtils.join(generalizedCodes, " ");
	}
}
