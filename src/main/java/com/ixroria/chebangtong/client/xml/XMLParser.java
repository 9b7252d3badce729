/*
 * Builds an XMLNode tree from an XML string using one forward cursor, offset, which every helper
 * reads and advances. parse() first lets getXMLHeader read an optional <? ... ?> header, then
 * loops: text becomes the value of the open element, <!-- --> text becomes its description, a
 * start tag adds a child and descends, and a closing tag or "/>" climbs to the parent. exeNode is
 * the open element and root is the first element created. A malformed comment opener or mismatched
 * closing tag is printed to standard error and parse returns null.
 */
package com.ixroria.chebangtong.client.xml;

/**
 * XML 文档的解析类
 *
 */
public class XMLParser {
	
	/**
	 * XML 文档的根节点
	 */
	private XMLNode root = null;
	
	/**
	 * 当前执行的节点
	 */
	private XMLNode exeNode = null;
	
	/**
	 * 当前分析的字符的位置
	 */
	private int offset = 0;
	
	/**
	 * 输入的 XML 文档
	 */
	private String xml = ""; 
	
	/**
	 * XML 文档的长度
	 */
	private int xmlLength = 0;
	
	/**
	 * Default kept when no header sets it; getXMLHeader overwrites this and encoding with the
	 * quoted header text.
	 */
	private String version = "1.1";
	
	private String encoding = "UTF-8";
	
	/**
	 * 构造函数,需要给一个 XML 的文档，整体解析函数
	 * @param xml
	 */
	public XMLParser(String xml) {
		this.xml = xml;
		// 获取文档的总长度
		xmlLength = xml.length();
	}
	
	/**
	 * 从文档中获取下一个字符
	 * @return
	 */
	public char getNextCharacter() {
		// No bounds check: reading at offset equal to the length throws
		// StringIndexOutOfBoundsException.
		char c = xml.charAt(offset);
		offset++;
		return c; 
	}
	
	/**
	 * 从当前字符匹配，如果当前字符开始的字符和要匹配的相符则返回true，否则返回
	 * false.空格将被忽略掉，一旦匹配中立刻返回
	 * @param token
	 * @return
	 */
	private boolean match(char token) {
		// Looks ahead without moving offset; only the space character is skipped, not tabs or
		// newlines, and reaching the end gives false.
		char tc;
		for (int i = offset; i < xmlLength; i++) {
			tc = xml.charAt(i);
			if (tc != ' ') {
				return tc == token;
			}
		}
		return false;
	}
	
	/**
	 * 读取注释的内容，直到-->结束，注释为当前节点的一个属性
	 * 注意当前的字符串位置是在"<"的后面
	 * 注释将存在于它后面的第一个XMLNode 中存在
	 * @return
	 */
	private String getDescription() {
		skipSpace();
		char tc1;
		StringBuffer desc = new StringBuffer();
		// Stops two short of the end so the peeks at offset and offset+1 stay in range; an
		// unterminated comment returns null.
		while (offset < xmlLength - 2) {
			tc1 = getNextCharacter();
			// 判断是否是-->的结束便签
			if (tc1 == '-') {								// -
				// A '-' is never added to the text; on "-->" offset moves past "->". For "<!-- a
				// -->" the leading space is skipped and the result is "a ".
				if (xml.charAt(offset) == '-' 			&&
					xml.charAt(offset + 1) == '>') {	// ->
					// 此时offset 已经读取了-->这之前的
					offset += 2;						// 接下来的会从>之后的
											// 开始读取
					String result = desc.toString();	
					return result;
				}
			} else {
				desc.append(tc1);
			}
		}	
		return null;									// 未匹配
	}
	
	
	/**
	 * 读取节点名称，直到获取到第一部分的空格或者 > 
	 * 此时，字符串指针指向“<”号后面的部分，
	 * 同时可以读取完整的一个节点名称
	 * @return
	 */
	private String getNodeName() {
		skipSpace();
		// Unused slots stay '\0', which trim() removes with spaces. The terminator (' ', '>' or
		// '/') is consumed; a leading one is skipped, so for "</a>" the '/' is passed and "a" is
		// returned.
		char[] name = new char[120];
		char tc = 0;								// 当前读取到的字符
		int i = 0;
		while (i < 120) {
			// 判断当前分析的是否是空格
			tc = getNextCharacter();
			if (tc == ' ' || tc == '>' || tc == '/') {
				if (i > 0) {						// NODE NAME 必定大于 0
					return (new String(name)).trim();
				} 
				continue;
			} 
			name[i] = tc;
			// 判断当前读取的是否是预期范围之内的
			if (++i > 120) {
				System.err.println("NODE NAME\u00b3\u00a4\u00b6\u0256\u00bb\u015c\u0421\u051a120");
				return null;
			}
		}
		return null;
	}
	
	
	/**
	 * 读取属性，除了属性，当前余下的而可以读取的内容是： “>”
	 * 将读取到结束符号“>”为止，当之后的内容则全部是解释的内容
	 */
	private void getAttributes() {
		skipSpace();
		
		char c;
		StringBuffer name = new StringBuffer();
		StringBuffer value = new StringBuffer();
		// Characters before '=' build the attribute name; a double-quoted value is read to the
		// next '"' and stored on exeNode, then both buffers are cleared for the next pair.
		while (offset < xmlLength) {
			c = getNextCharacter();
			if (c == '=') {							// 等号
				skipSpace();
				char tc = getNextCharacter();
				if (tc == '"') { 					// 双引号. 双引号后面的文本为节点的最终属性值
					while (offset < xmlLength) {
						tc = getNextCharacter();
						if (tc == '"') {			// "
							exeNode.setAttribute(name.toString(), value.toString());
							skipSpace();
							
							// 清除开始的数据
							value.delete(0, value.length());
							name.delete(0, name.length());
							// 寻找下一个
							break;
						}
						value.append(tc);			// 添加到缓冲区中
					}
				}
			} else if (c == '/') {
				skipSpace();
				char tc = getNextCharacter();
				if (tc != '>') {
					System.err.println("/\u00b1\u0650\uc2b9\u0503>4\u00b7\u2c95");
					continue;
				}
				// 结束当前节点的分析
				exeNode = exeNode.getParent();
				break;
			} else if (c == '>') {
				break;
			} else {
				name.append(c);					// 将属性名词添加进去
			}
		}
	}
	
	/**
	 * 跳过空格
	 * @return 共跳过了多少个空格
	 */
	private int skipSpace() {
		int skipCount = 0;
		while (offset < xml.length()) {
			char tc = xml.charAt(offset);
			if (tc == ' ' || tc == '\n' || tc == '\t' || tc == '\r') {
				offset++;
				skipCount++;
			} else {
				break;
			}
		}
		return skipCount;
	}
	
	/**
	 * 获取某一节点的值，到下一个
	 * @return
	 */
	private String getValue() {
		StringBuffer value = new StringBuffer();
		// parse already consumed the first text character, so it is taken back from offset-1. The
		// '<' is left unconsumed for parse's next pass; for "<a> hi </a>" the value is "hi". No
		// '<' before the end gives null.
		char tc = xml.charAt(offset - 1);
		value.append(tc);
		while (offset < xml.length()) {
			
			if ('<' == xml.charAt(offset)) {			// <
				// 返回当前节点的值
				String result = value.toString().trim();
				return result;
			}
			tc = getNextCharacter();
			value.append(tc);
		}
		return null;
	}
	
	/**
	 * 获取 XML 的编码、版本
	 *
	 */
	private void getXMLHeader() {
		// 跳过前面的空行
		skipSpace();
		// indexOf searches the whole document; idx+8 steps over "version=" and the text between
		// the next two double quotes is kept; idx+9 does the same for "encoding=".
		if (xml.charAt(offset) == '<' && xml.charAt(offset + 1) == '?') {			// <?
			// 版本分析
			int idx = xml.indexOf("version");
			if (idx > 0) {
				// 跳过空格，直到遇到下一个"
				boolean start = false;
				StringBuffer tmp = new StringBuffer();
				for (int i = idx + 8; i < xmlLength; i++) {	// version="
					char tc = xml.charAt(i);
					if (tc == '"') {
						if (start) {
							break;
						} else {
							start = true;
						}
					} else {
						if (start) {
							tmp.append(tc);
						}
					}
				}
				version = tmp.toString();
			}
			// encoding 分析
			idx = xml.indexOf("encoding");
			if (idx > 0) {
				// 跳过空格，直到遇到下一个"
				boolean start = false;
				StringBuffer tmp = new StringBuffer();
				for (int i = idx + 9; i < xmlLength; i++) {	// encoding="
					char tc = xml.charAt(i);
					if (tc == '"') {
						if (start) {
							break;
						} else {
							start = true;
						}
					} else {
						if (start) {
							tmp.append(tc);
						}
					}
				}
				encoding = tmp.toString();
			}
			// 设置offset
			int end = xml.indexOf("?>");
			// Parsing resumes just after the first "?>".
			offset = end + 2;
		}
	}
	
	/**
	 * 创建新的 XML 节点
	 * @return 根节点
	 */
	public XMLNode parse() {
		char tc;
		// 获取头信息
		getXMLHeader();
		// 分析
		while (offset < xmlLength) {
			skipSpace();
			tc = getNextCharacter();
			if (tc != '<') {					// <
				// 是节点的值
				exeNode.setValue(getValue());
				continue;
			} 
			// "<!--" text becomes the description of the open element, or is dropped if no element
			// is open yet.
			if (match('!')) {					// !
				// 跳过两个字符
				getNextCharacter();				// !
				tc = getNextCharacter();		// -
				if ('-' == tc) {				// -
					// 是注释
					if ('-' == getNextCharacter()) {
						String desc = getDescription();
						if (exeNode != null) {
							exeNode.setDescription(desc);
						}
					} else {
						System.err.println("\u052f\u00b7\u00a8\u00b4\ue3f3\u055a" + offset);
						return null;
					}
				}
			} else {
				if (match('/')) {				// /
					// 以 < / 开始
					String nodeName = getNodeName();
					// Names are compared ignoring case; a match pops to the parent.
					if (exeNode.getName().equalsIgnoreCase(nodeName)) {
						// 结束本节点
						exeNode = exeNode.getParent();
					} else {
						System.err.println("\u01da\u03bb\u00b7\u2c95\u00b1\ub1e9\u03aa:" + exeNode.getName() + ",\u02b5\u00bc\u02b1\ub1e9\u03aa\u00a3\u00ba" + nodeName);
						return null;
					}
				} else {
					// 以 < 开始
					//　获取
					String name = getNodeName();
					// 创建新的节点 
					XMLNode newNode = new XMLNode(name);
					// The first start tag becomes root; later ones are appended to the open
					// element and become the new exeNode.
					if (root == null) {			// 根 
						root = newNode;
						exeNode = root;
					} else {
						exeNode.addChild(newNode);	// 作为当前正在的子节点
						exeNode = newNode;
					}
					// 确定下一个是空格还是>
					char tc1 = xml.charAt(offset - 1);
					if (' ' == tc1) {			// 空格
						getAttributes();
					} else if ('/' == tc1) {
						offset--;
						getAttributes();
					} else if ('>' != tc1) {
						System.err.println(exeNode.getName());
					}
				}
			}
		}
		// Returns root even if elements remain open; null if no start tag was seen.
		return root;
	}
}
