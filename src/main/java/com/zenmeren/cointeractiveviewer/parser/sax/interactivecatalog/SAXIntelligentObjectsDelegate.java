/*
 * Builds the criterion tree of a ConditionalProperty from nested criterion and operand elements.
 * Two stacks track the open criteria and operands. A new criterion is attached to the current
 * operand if one is open; otherwise it goes to the conditional property. Each operand joins the
 * current criterion's operand list. Closing tags restore the enclosing element, and the trimmed
 * text of operator, type and value goes to whichever criterion or operand is current.
 */
package com.zenmeren.cointeractiveviewer.parser.sax.interactivecatalog;

import com.zenmeren.cointeractiveviewer.model.io.ConditionalProperty;
import com.zenmeren.cointeractiveviewer.model.io.Criterion;
import com.zenmeren.cointeractiveviewer.model.io.Operand;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserDelegate;
import com.zenmeren.cointeractiveviewer.parser.common.BaseSAXParserHandler;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXIntelligentObjectsDelegate extends BaseSAXParserDelegate {

	private ConditionalProperty conditionalProperty;
	private StringBuilder text = new StringBuilder();
	private Criterion criterion;
	private Operand operand;
	/**
	 * Holds the open criteria, innermost on top. For example, criterion > operand > criterion
	 * leaves two criteria here, and closing the inner one makes the outer one current again.
	 */
	private final Deque<Criterion> criterionStack = new ArrayDeque<Criterion>();
	private final Deque<Operand> operandStack = new ArrayDeque<Operand>();

	public SAXIntelligentObjectsDelegate(BaseSAXParserHandler mainParser) {
		super(mainParser);
	}

	public void setConditionalProperty(ConditionalProperty conditionalProperty) {
		this.conditionalProperty = conditionalProperty;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("criterion")) {
			this.criterion = new Criterion();
			criterionStack.push(criterion);
			if (operand != null) { // If is a sub criterion it does not have a
									// conditional property
				operand.setCriterion(criterion);
			} else {
				conditionalProperty.setCriterion(criterion);
			}

		} else if (localName.equals("operand")) {
			this.operand = new Operand();
			operandStack.push(operand);
			// Operand elements must appear inside a criterion, because each one is added to the
			// current criterion.
			criterion.getOperands().add(operand);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		text.replace(0, text.length(), text.toString().trim());
		if (localName.equals("propertyType")) {
			conditionalProperty.setPropertyType(CatalogParserUtils
					.processPropertyType(text.toString()));
		} else if (localName.equals("operator")) {
			criterion.setOperator(CatalogParserUtils.processOperatorType(text
					.toString()));
		}

		else if (localName.equals("criterion")) {
			criterionStack.pop();
			// When the outermost criterion closes, the stack is empty and the criterion field
			// keeps pointing at it.
			if (!criterionStack.isEmpty()) {
				this.criterion = criterionStack.peek();
			}
		}

		else if (localName.equals("operand")) {
			// The enclosing operand, if any, becomes current again. With no open operand, the
			// next criterion attaches to the conditional property instead of to an operand.
			operandStack.pop();
			this.operand = operandStack.peek();
		}

		else if (localName.equals("type")) {
			operand.setType(CatalogParserUtils.processOperandType(text
					.toString()));
		}

		else if (localName.equals("value")) {
			// Each value element appends, so an operand with two value children holds both, in
			// document order.
			operand.getValues().add(text.toString());
		}
		text.setLength(0);
	}

	@Override
	public void characters(char ch[], int start, int length) {
		text.append(ch, start, length);
	}

}
