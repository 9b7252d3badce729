package com.ixroria.chebangtong.client.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * XML 节点对象
 *
 */
public class XMLNode {
	
	/**
	 * 节点名称
	 */
	private String name;
	
	/**
	 * 节点对应的文本
	 */
	private String value;
	
	/**
	 * 节点属性
	 */
	private Hashtable attributes = new Hashtable();
	
	/**
	 * 子节点
	 */
	private Vector childNodes = new Vector();
	
	/**
	 * 父节点
	 */
	private XMLNode parent;
	
	/**
	 * 注释
	 */
	private String description;

	/**
	 * 构造函数，提供一个节点名称，用于标识节点
	 * @param name
	 */
	public XMLNode(String name) {
		// The name is stored as given; toString writes it unchanged as both the opening and
		// closing tag name.
		this.name = name;
	}
	
	/**
	 * 获取该节点的名称
	 * @return
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 设置该节点的名称 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 获取该节点对应的值
	 * @return
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * 设置节点的值
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * 设置节点的属性
	 * @param name
	 * @param value
	 */
	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}
	
	/**
	 * 获取属性值
	 * @param attributeName
	 * @return
	 */
	public String getAttribute(String attributeName) {
		return (String)attributes.get(attributeName);
	}
	
	/**
	 * 设置该节点的注释
	 * @param desc
	 */
	public void setDescription(String desc) {
		this.description = desc;
	}
	
	/**
	 * 获取该节点的注释
	 * @return
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * 设置该节点的父节点
	 * @param parent
	 */
	public void setParent(XMLNode parent) {
		this.parent = parent;
	}
	
	/**
	 * 获取该节点的父节点
	 * @return
	 */
	public XMLNode getParent() {
		return parent;
	}
	
	/**
	 * 添加该节点的子节点，并设置子节点的父节点是本节点
	 * @param childNode
	 */
	public void addChild(XMLNode childNode) {
		childNodes.addElement(childNode);
		// Keeps parent links in step with childNodes, because XMLParser moves back up the tree
		// through getParent.
		childNode.setParent(this);
	}
	
	/**
	 * 将该节点及其子节点输出为 XML 字符串
	 */
	@Override
	public String toString() {
		StringBuffer xml = new StringBuffer();
		// 添加该节点的注释
		if (getDescription() != null && getDescription().length() > 0) {
			// The description is written as an XML comment directly in front of this element's
			// tag.
			xml.append("<!--" + getDescription() + "--> ");
		}
		// 添加节点本身，并输出属性
		xml.append("<");
		xml.append(getName());

		// Attributes come out in Hashtable enumeration order, not insertion order. Each value is
		// written inside double quotes, otherwise exactly as stored.
		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = (String)attributes.get(key);
			xml.append(" "+key+"=\""+value+"\" ");
		}
		// An element with neither text nor children is written self-closing. A value that is the
		// empty string counts as no value.
		if ((getValue() == null ||getValue().length() == 0) && childNodes.size() == 0) {
			xml.append(" /> ");
		} else {
			xml.append(" >");
			// 添加节点的值
			if (getValue() != null && getValue().length() > 0) {
				xml.append(getValue());
			}
			// 添加该节点的子节点
			for (int i = 0; i < childNodes.size(); i++) {
				// Recursive, so each child writes its own comment, attributes and closing tag.
				xml.append(((XMLNode)childNodes.elementAt(i)).toString());
			}
			// 输出该节点的终止符
			xml.append("</"+getName()+"> ");
		}
		return xml.toString();
	}

	/**
	 * 
	 * @return Hashtable 属性
	 */
	public Hashtable getAttributes() {
		// Returns the live table, so changes made through it also change this node and its
		// toString output.
		return attributes;
	}
	
	/**
	 * 
	 * @return 全部的子节点
	 */
	public Vector getChildNodes() {
		// Returns the live Vector; elements added here get no parent link, unlike addChild.
		return childNodes;
	}
}
