/*
 * Tests DMSXmlResponse field lookup and DMSXmlList traversal on one fixed reply with three
 * entries. The middle entry has an upper-case tag, and the first holds nested pages. Tag matching
 * ignores case, and a missing field reads as an empty string. Lists can be walked forward and
 * backward, and nested lists are built from the current element.
 */
package com.garlevel.dmsapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DMSXmlResponseTest {

	/**
	 * The middle entry, tagged DOC, is still found by a lookup for "doc", giving 3 entries.
	 */
	private static final String REPLY = "<Response><Status>0</Status><Docs>"
			+ "<Doc><Name>a.txt</Name><Pages><Page>1</Page><Page>2</Page></Pages></Doc>"
			+ "<DOC><Name>B.txt</Name></DOC>"
			+ "<Doc><Name>c.txt</Name></Doc></Docs></Response>";

	@Test
	void readsFieldCaseInsensitively() {
		DMSXmlResponse response = new DMSXmlResponse(REPLY);
		assertEquals("0", response.getVal("STATUS"));
		// An absent field gives "", not null.
		assertEquals("", response.getVal("Error"));
		response.setXmlString("<status>7</status>");
		assertEquals("7", response.getVal("Status"));
		assertEquals("<status>7</status>", response.getXmlString());
		assertEquals("<status>7</status>", response.toString());
	}

	@Test
	void walksListForward() {
		DMSXmlList list = new DMSXmlResponse(REPLY).createList("docs", "doc");
		assertEquals(3, list.getSize());
		List<String> names = new ArrayList<String>();
		for (list.reInitialize(); list.hasMoreElements(); list.skip()) {
			names.add(list.getVal("name"));
		}
		assertEquals("[a.txt, B.txt, c.txt]", names.toString());
		// With true, these behave like the no-argument forms: one skip lands on the second entry,
		// and toString gives that entry's XML.
		list.reInitialize(true);
		list.skip(true);
		assertEquals("<DOC><Name>B.txt</Name></DOC>", list.toString());
	}

	@Test
	void absentTypeGivesEmptyList() {
		DMSXmlList list = new DMSXmlResponse(REPLY).createList("Folders", "Folder");
		assertEquals(0, list.getSize());
		list.reInitialize();
		assertFalse(list.hasMoreElements());
		assertEquals("", list.toString());
		// On an empty list, the backward walk also finds no elements.
		list.reInitializeDesc();
		assertFalse(list.hasMoreElementsDesc());
	}

	@Test
	void walksListBackward() {
		DMSXmlList list = new DMSXmlResponse(REPLY).createList("Docs", "Doc");
		List<String> names = new ArrayList<String>();
		for (list.reInitializeDesc(); list.hasMoreElementsDesc(); list.skipDesc()) {
			names.add(list.getVal("Name"));
		}
		// With false, these walk backward like the Desc methods, so the names repeat in reverse.
		for (list.reInitialize(false); list.hasMoreElements(false); list.skip(false)) {
			names.add(list.getVal("Name"));
		}
		assertEquals("[c.txt, B.txt, a.txt, c.txt, B.txt, a.txt]", names.toString());
	}

	@Test
	void listsNestedElementsOfCurrentElement() {
		DMSXmlList docs = new DMSXmlResponse(REPLY).createList("Docs", "Doc");
		docs.reInitialize();
		// Built from the first Doc, which holds two Page entries.
		DMSXmlList pages = docs.createList("Pages", "Page");
		assertEquals(2, pages.getSize());
		pages.skip();
		assertEquals("<Page>2</Page>", pages.toString());
		docs.skip();
		// After the skip, the current entry is B.txt, which has no Pages, so the list is empty.
		assertEquals(0, docs.createList("Pages", "Page").getSize());
	}
}
