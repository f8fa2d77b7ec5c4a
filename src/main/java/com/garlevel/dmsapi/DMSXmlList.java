/*
 * Splits an XML-like string into the substrings of each <type>...</type> element and lets callers
 * walk them forward or backward with one shared cursor. Tags are matched case-insensitively, but
 * the stored substrings keep their original case. The usual loop is reInitialize, then while
 * hasMoreElements: read the current element with toString, getVal or createList, then skip,
 * passing the same direction flag to each.
 */
package com.garlevel.dmsapi;

import java.util.Vector;

public class DMSXmlList {

	Vector vctXMLList = null;

	int nCurrentPos = 0;

	/**
	 * Positions are found in a lowercased copy and then used to cut from the original string.
	 * Example: type "row" gives the end tag "</row>" of length 3+3, so each element is cut through
	 * the end of its closing tag, and the next search starts after it. A missing opening or
	 * closing tag ends the scan.
	 */
	DMSXmlList(String pstrValue, String pstrType) {
		vctXMLList = new Vector();
		if (pstrValue.equals(""))
			return;

		int nEndPos = 0;
		String strEndType = "</" + pstrType.toLowerCase() + ">";
		String strStartType = "<" + pstrType.toLowerCase() + ">";

		String strTemp = pstrValue.toLowerCase();
		int nStartPos = strTemp.indexOf(strStartType, nEndPos);

		while (nStartPos < pstrValue.length()) {
			nStartPos = strTemp.indexOf(strStartType, nEndPos);
			if (nStartPos == -1)
				break;
			nEndPos = strTemp.indexOf(strEndType, nStartPos);
			if (nEndPos == -1)
				break;
			vctXMLList.add(pstrValue.substring(nStartPos, nEndPos + 3
					+ pstrType.length()));
			nEndPos += 3 + pstrType.length();
			nStartPos = nEndPos;
		}
	}

	public void reInitialize() {
		int n = vctXMLList.size();

		if (n > 0) {
			nCurrentPos = 0;
		}
	}

	public void reInitialize(boolean bDirection) {
		if (bDirection) {
			reInitialize();
		} else {
			reInitializeDesc();
		}
	}

	public void reInitializeDesc() {
		int n = vctXMLList.size();

		if (n > -1) {
			nCurrentPos = n - 1;
		}
	}

	/**
	 * Builds a sublist from the inner text of the first pstrValue element inside the current
	 * element, split on pstrType elements. If that element is absent, the result is an empty list.
	 */
	public DMSXmlList createList(String pstrValue, String pstrType) {
		String strTemp = (String) vctXMLList.get(nCurrentPos);
		String strStartType = "<" + pstrValue.toLowerCase() + ">";
		String strEndType = "</" + pstrValue.toLowerCase() + ">";
		strStartType = strStartType.toLowerCase();
		strEndType = strEndType.toLowerCase();
		int nStartPos = strTemp.toLowerCase().indexOf(strStartType);
		if (nStartPos == -1) {
			return new DMSXmlList("", pstrType);
		}
		nStartPos += pstrValue.length() + 2;
		int nEndPos = strTemp.toLowerCase().indexOf(strEndType, nStartPos);
		return new DMSXmlList(strTemp.substring(nStartPos, nEndPos), pstrType);
	}

	public String toString() {
		String strTemp = "";
		int n = vctXMLList.size();
		if (n > 0) {
			strTemp = (String) vctXMLList.get(nCurrentPos);
		}
		return strTemp;
	}

	public boolean hasMoreElements(boolean bDirection) {
		if (bDirection) {
			return hasMoreElements();
		} else {
			return hasMoreElementsDesc();
		}
	}

	/**
	 * An ascending walk ends when skip moves the cursor to size, and a descending walk ends when
	 * skipDesc moves it to -1.
	 */
	public boolean hasMoreElements() {
		if (nCurrentPos < vctXMLList.size())
			return true;
		return false;
	}

	public boolean hasMoreElementsDesc() {
		if (nCurrentPos > -1)
			return true;
		return false;
	}

	public void skip() {
		int n = vctXMLList.size();
		if (n > 0) {
			if (nCurrentPos < n) {
				nCurrentPos++;
			}
		}
	}

	public void skip(boolean bDirection) {
		if (bDirection) {
			skip();
		} else {
			skipDesc();
		}
	}

	public void skipDesc() {
		int n = vctXMLList.size();
		if (n > 0) {
			nCurrentPos--;
		}
	}

	public String getVal(String pstrTagName) {
		String strTemp = (String) vctXMLList.get(nCurrentPos);
		if (strTemp.equals(""))
			return "";

		int nStartPos = strTemp.toLowerCase().indexOf(
				"<" + pstrTagName.toLowerCase() + ">");
		if (nStartPos == -1)
			return "";

		int nEndPos = strTemp.toLowerCase().indexOf(
				"</" + pstrTagName.toLowerCase() + ">");
		if (nEndPos == -1)
			return "";

		return strTemp.substring(nStartPos + pstrTagName.length() + 2, nEndPos);
	}

	public int getSize() {
		int nSize = 0;
		if (vctXMLList != null)
			nSize = vctXMLList.size();
		return nSize;
	}

}
