// Stand-in for the maker's foundation library (XLIFF): checks that a file is well-formed XLIFF 1.2 with
// what the editor needs (an xliff root, files with their required attributes, trans-units with an id
// and a source, ids not used twice in a file).
package org.brarimex.foundation3.xliff;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class TransStudioXliffValidator {

	/**
	 * Returns an errors element with one child per error; each child has the attributes column, row
	 * and file, in this order, and the reason as its text.
	 */
	public Element validate(String xliffFilePath) {
		Element errors = DocumentHelper.createElement("errors");
		File file = new File(xliffFilePath);
		Checker checker = new Checker(errors, file.getName());
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
				// the parser cannot be told: it may fetch a DTD
			}
			factory.newSAXParser().parse(file, checker);
		} catch (SAXParseException e) {
			addError(errors, e.getColumnNumber(), e.getLineNumber(), file.getName(), e.getMessage());
		} catch (Exception e) {
			addError(errors, 0, 0, file.getName(), e.getMessage() == null ? e.toString() : e.getMessage());
		}
		return errors;
	}

	private static void addError(Element errors, int column, int row, String file, String reason) {
		Element error = errors.addElement("error");
		error.addAttribute("column", Integer.toString(Math.max(column, 0)));
		error.addAttribute("row", Integer.toString(Math.max(row, 0)));
		error.addAttribute("file", file);
		error.addText(reason == null ? "" : reason);
	}

	private static final class Checker extends DefaultHandler {

		private final Element _errors;

		private final String _file;

		private Locator _locator;

		private int _depth;

		private final Set<String> _unitIds = new HashSet<>();

		private int _unitDepth = -1;

		private boolean _unitHasSource;

		private int _altTransDepth = -1;

		Checker(Element errors, String file) {
			_errors = errors;
			_file = file;
		}

		@Override
		public void setDocumentLocator(Locator locator) {
			_locator = locator;
		}

		private void error(String reason) {
			addError(_errors, _locator == null ? 0 : _locator.getColumnNumber(),
					_locator == null ? 0 : _locator.getLineNumber(), _file, reason);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			_depth++;
			if (_depth == 1) {
				if (!"xliff".equals(localName)) {
					error("The root element is " + qName + ", not xliff");
				} else if (attributes.getValue("version") == null) {
					error("The xliff element has no version");
				}
			}
			switch (localName) {
			case "file":
				_unitIds.clear();
				for (String required : new String[] { "original", "source-language", "datatype" }) {
					if (attributes.getValue(required) == null) {
						error("The file element has no " + required + " attribute");
					}
				}
				break;
			case "trans-unit":
				String id = attributes.getValue("id");
				if (id == null) {
					error("A trans-unit has no id");
				} else if (!_unitIds.add(id)) {
					error("The trans-unit id " + id + " is used twice");
				}
				_unitDepth = _depth;
				_unitHasSource = false;
				break;
			case "alt-trans":
				_altTransDepth = _depth;
				break;
			case "source":
				if (_unitDepth > 0 && _altTransDepth < 0 && _depth == _unitDepth + 1) {
					_unitHasSource = true;
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if ("trans-unit".equals(localName) && _depth == _unitDepth) {
				if (!_unitHasSource) {
					error("A trans-unit has no source");
				}
				_unitDepth = -1;
			} else if ("alt-trans".equals(localName) && _depth == _altTransDepth) {
				_altTransDepth = -1;
			}
			_depth--;
		}

		@Override
		public void error(SAXParseException e) {
			addError(_errors, e.getColumnNumber(), e.getLineNumber(), _file, e.getMessage());
		}
	}
}
