package com.zenmeren.cointeractiveviewer.utils;

import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.commons.utils.WebserviceUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Indexes the element's direct element children by local name on the first lookup. The indexes are
 * never rebuilt, so later DOM changes are not seen.
 */
public class DOMElementWithMemory {

	/**
	 * Clase helper para evitar estar recorriendo con DOM múltiples veces.
	 * La primera vez que se hace una búsqueda de un hijo por algún criterio se crean hashes que cachean la información
	 * para poder obtener información rápida y accedera  estos hijos
	 *
	 */

	private Element element;
	private HashMap<String, String> childNodeValuesHash;
	private HashMap<String, ArrayList<DOMElementWithMemory>> childElementsArrayHash;
	private HashMap<String, ArrayList<String>> childNodeArrayValuesHash;
	
	/**
	 * Crea un objeto element con memoria
	 * @param element
	 */
	public DOMElementWithMemory(Element element){
		this.element=element;
	}
	
	/**
	 * Obtiene el valor de un nodo que sea hijo directo del nodo raiz como string
	 * @param nodeNameToSearch
	 * @return
	 */
	public String getChildValueAsString(String nodeNameToSearch){
		return getChildNodeValuesHash().get(nodeNameToSearch);
	}


	/**
	 * If any one map is null, all three are rebuilt. refreshHashes always assigns them together,
	 * so the first lookup of any kind indexes everything.
	 */
	private HashMap<String, String> getChildNodeValuesHash(){
		if (childNodeValuesHash==null){
			refreshHashes();
		}
		return childNodeValuesHash;
	}

	private HashMap<String, ArrayList<DOMElementWithMemory>> getChildNodeElementsHash(){
		if (childElementsArrayHash==null){
			refreshHashes();
		}
		return childElementsArrayHash;
	}


	private HashMap<String, ArrayList<String>> getChildNodeArrayValuesHash(){
		if (childNodeArrayValuesHash==null){
			refreshHashes();
		}
		return childNodeArrayValuesHash;
	}

	/**
	 * A child with attributes goes to both the element index and the value index. A child with no
	 * attributes but with element children goes to the element index only. A text-only child goes
	 * to the value index only.
	 */
	private void refreshHashes(){

		childNodeValuesHash = new HashMap<String, String>();
		childElementsArrayHash = new HashMap<String, ArrayList<DOMElementWithMemory>>();
		childNodeArrayValuesHash = new HashMap<String, ArrayList<String>>();

		// Keys come from getLocalName, which DOM leaves null for elements not created
		// namespace-aware. In that case all children share the null key.
		int nodeNumber=element.getChildNodes().getLength();
		for(int n=0;n<nodeNumber;n++){

			Node nodeChild = element.getChildNodes().item(n);
			if( nodeChild.getNodeType() == Node.ELEMENT_NODE){
				
				boolean addToHashNodeValues= true;
				
				Element elemChild = (Element) nodeChild;
				if(!elemChild.hasAttributes()) {
					//Veremos si el nodo es realmente un valor o es un compuesto wrapper (si algun hijo es un elemento)
					boolean containsChildNodesWithTags=false;
					for(int n2=0;n2<elemChild.getChildNodes().getLength();n2++){
						Node nodeChildInChildNode = elemChild.getChildNodes().item(n2);
						if (nodeChildInChildNode.getNodeType() == Node.ELEMENT_NODE){
							containsChildNodesWithTags=true;
							break;
						}
					}
										
					
					if (containsChildNodesWithTags){
						//Si contine hijos con tags entoncesno lo metemos en los hash de valores, porque lo que contiene, aunque
						//sea elementos propios, no es realmente un valor, sino un wrapper de multiples valores internos
						addToHashNodeValues=false;

						//lo almacenamos en el hash de elemenops "wrapper"
						if (childElementsArrayHash.get(elemChild.getLocalName())==null){
							childElementsArrayHash.put(elemChild.getLocalName(), new ArrayList<DOMElementWithMemory>());
						}

						childElementsArrayHash.get(elemChild.getLocalName()).add(new DOMElementWithMemory(elemChild));
					}
				} else {
					//Los valores con atributos los almacenamos como elementos
					if (childElementsArrayHash.get(elemChild.getLocalName())==null){
						childElementsArrayHash.put(elemChild.getLocalName(), new ArrayList<DOMElementWithMemory>());
					}
					childElementsArrayHash.get(elemChild.getLocalName()).add(new DOMElementWithMemory(elemChild));
				}
				
				
				if (addToHashNodeValues){
					// For repeated names the first text stays the single value. On the second
					// occurrence the list is seeded with that first text, then each repeat is
					// appended. A list therefore exists only for names seen at least twice.
					if (childNodeValuesHash.containsKey(elemChild.getLocalName())){
						if (!childNodeArrayValuesHash.containsKey(elemChild.getLocalName())){
							childNodeArrayValuesHash.put(elemChild.getLocalName(), new ArrayList<String>());
							childNodeArrayValuesHash.get(elemChild.getLocalName()).add(childNodeValuesHash.get(elemChild.getLocalName()));
						}
						childNodeArrayValuesHash.get(elemChild.getLocalName()).add(elemChild.getTextContent());
					} else {
						childNodeValuesHash.put(elemChild.getLocalName(), elemChild.getTextContent());
					}
				}
			}
		}
		
	}
	
	/**
	 * Obtiene el valor de un nodo que sea hijo directo del nodo raiz como Long
	 * @param nodeNameToSearch
	 * @return
	 */
	public Long getChildValueAsLong(String nodeNameToSearch){
		String nodeValue = this.getChildNodeValuesHash().get(nodeNameToSearch);
		// An empty element passes the null check and makes the parse throw NumberFormatException.
		// The same applies to Float and Integer below.
		return nodeValue==null ? null : Long.parseLong(nodeValue);
	}
	
	/**
	 * Obtiene el valor de un nodo que sea hijo directo del nodo raiz como Float
	 * @param nodeNameToSearch
	 * @return
	 */
	public Float getChildValueAsFloat(String nodeNameToSearch){
		String nodeValue = getChildNodeValuesHash().get(nodeNameToSearch);
		return nodeValue==null ? null : Float.parseFloat(nodeValue);
	}
	
	/**
	 * Obtiene el valor de un nodo que sea hijo directo del nodo raiz como Integer
	 * @param nodeNameToSearch
	 * @return
	 */
	public Integer getChildValueAsInteger(String nodeNameToSearch){
		String nodeValue = getChildNodeValuesHash().get(nodeNameToSearch);
		return nodeValue==null ? null : Integer.parseInt(nodeValue);
	}
	
	/**
	 * Obtiene el valor de un nodo que sea hijo directo del nodo raiz como Boolean
	 * @param nodeNameToSearch
	 * @return
	 */
	public boolean getChildValueAsBoolean(String nodeNameToSearch, boolean defaultValue){
        String nodeValue = getChildNodeValuesHash().get(nodeNameToSearch);
		// parseBoolean is true only for "true" in any case; any other text gives false, and only a
		// missing child gives defaultValue.
		return nodeValue!=null ? Boolean.parseBoolean(nodeValue) : defaultValue;
	}
	

	/**
	 * Obtiene el valor de un nodo que sea hijo directo del nodo raiz como Boolean
	 * @param nodeNameToSearch
	 * @return
	 */
	public Boolean getChildValueAsBoolean(String nodeNameToSearch){
		String nodeValue = getChildNodeValuesHash().get(nodeNameToSearch);
		return nodeValue==null ? null : Boolean.parseBoolean(nodeValue);
	}

	/**
	 * Obtiene una lista de nodos que sean hijos directos del nodo raiz con el nodeNameToSearch correspondiente, convertido como String
	 * @param nodeNameToSearch
	 * @return
	 */
	public ArrayList<String> getChildValuesWithName(String nodeNameToSearch){

		// A name seen once gets a new one-item list, and an absent name gets an empty list. For
		// repeated names the cached list itself is returned.
		ArrayList<String> childValues = getChildNodeArrayValuesHash().get(nodeNameToSearch);
		if (childValues==null){
			childValues = new ArrayList<String>();
			if (getChildNodeValuesHash().containsKey(nodeNameToSearch)){
				childValues.add(getChildNodeValuesHash().get(nodeNameToSearch));
			}
		}
		return childValues;
	}


    public ArrayList<DOMElementWithMemory> getChildElementsWithName(String nodeNameToSearch){
        // Returns the cached list itself, so changes made by a caller show in later lookups. An
        // absent name gives a new empty list.
        ArrayList<DOMElementWithMemory> elements = getChildNodeElementsHash().get(nodeNameToSearch);
        if (elements==null){
            elements = new ArrayList<DOMElementWithMemory>();
        }
        return elements;
    }

	public DOMElementWithMemory getChildElementWithName(String nodeNameToSearch){
		ArrayList<DOMElementWithMemory> elements = getChildNodeElementsHash().get(nodeNameToSearch);
		// Returns the first matching child in document order, or null.
		return elements != null ? elements.get(0) : null;
	}

	/**
	 * Obtiene el valor del nodo (element tiene que represenatar al nodo) como String
	 * @return
	 */
	public String getNodeValue() {
		return this.element.getTextContent();
	}

	public Date getChildValueAsDate(String nodeNameToSearch) {
        try{
		    String nodeValue = getChildValueAsString(nodeNameToSearch);
            // A missing or empty value gives null. An unparseable date is rethrown unchecked.
            return StringUtils.isEmpty(nodeValue) ? null : WebserviceUtils.parseWSDate(nodeValue);
        }catch (ParseException e) {
            throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Obtiene el valor de un atributo como String
	 * @param attributeName
	 * @return
	 */
	public String getAttributeAsString(String attributeName){
		// DOM returns an empty string, not null, for an absent attribute.
		return this.element.getAttribute(attributeName);
	}
	
	/**
	 * Obtiene el valor de un atributo como String (si es vacio obtiene null)
	 * @param attributeName
	 * @return
	 */
	public String getAttributeAsStringNullIfEmpty(String attributeName){
		String value = this.element.getAttribute(attributeName);
		if (StringUtils.isEmpty(value)){
			value=null;
		}
		return value;
	}


	/**
	 * Obtiene el valor de un atributo como Float (si es vacio obtiene null)
	 * @param attributeName
	 * @return
	 */
	public Float getAttributeAsFloat(String attributeName){
		String value = this.element.getAttribute(attributeName);
		return StringUtils.isEmpty(value)?null:Float.parseFloat(value);
	}
	
	/**
	 * Obtiene el valor de un atributo como Integer (si es vacio obtiene null)
	 * @param attributeName
	 * @return
	 */
	public Integer getAttributeAsInteger(String attributeName){
		String value = this.element.getAttribute(attributeName);
		return StringUtils.isEmpty(value)?null:Integer.parseInt(value);
	}
	
	/**
	 * Obtiene el valor de un atributo como Long (si es vacio obtiene null)
	 * @param attributeName
	 * @return
	 */
	public Long getAttributeAsLong(String attributeName){
		String value = this.element.getAttribute(attributeName);
		return StringUtils.isEmpty(value)?null: Long.parseLong(value);
	}
	
	/**
	 * Obtiene el valor de un atributo como Integer truncando el flotante.
	 * (si es vacio obtiene null)
	 * @param attributeName
	 * @return
	 */
	public Integer getAttributeAsIntegerRoundingFloat(String attributeName){
		String value = this.element.getAttribute(attributeName);
		// The cast truncates toward zero: "2.9" gives 2 and "-2.9" gives -2.
		return StringUtils.isEmpty(value)?null:(int)Float.parseFloat(value);
	}
}
