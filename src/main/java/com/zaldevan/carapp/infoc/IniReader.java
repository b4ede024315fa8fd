/*
 * Parses an INI file into a map from section name to Properties, reading it line by line through
 * parseLine, which tracks the current section in two parsing fields. getString and getInt then
 * look values up, falling back to a default.
 */
package com.zaldevan.carapp.infoc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class IniReader {
	protected Map<String, Properties> sections = new HashMap<String, Properties>();
	private transient String currentSection;
	private transient Properties currentProperties;

	public IniReader(String filename) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(filename)));
		try {
			loadFromReader(reader);
		} finally {
			reader.close();
		}
	}

	protected void loadFromReader(BufferedReader reader) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			parseLine(line);
		}
	}

	/**
	 * Keys before the first [section] line are ignored. A section enters the map only with its
	 * first key, and a repeated header starts fresh Properties that replace the earlier ones. Only
	 * the whole line is trimmed, so "a = b" stores name "a " and value " b".
	 */
	protected void parseLine(String line) {
		line = line.trim();
		if (line.matches("\\[.*\\]")) {
			currentSection = line.replaceFirst("\\[(.*)\\]", "$1");
			currentProperties = new Properties();
		} else if (line.matches(".*=.*") && currentProperties != null) {
			int i = line.indexOf('=');
			String name = line.substring(0, i);
			String value = line.substring(i + 1);
			currentProperties.setProperty(name, value);
			sections.put(currentSection, currentProperties);
		}
	}

	/**
	 * A non-numeric value prints a stack trace and yields the default.
	 */
	public int getInt(String section, String name, int default_value) {
		String valueString = getString(section, name,
				Integer.toString(default_value));
		int value = default_value;
		try {
			value = Integer.parseInt(valueString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	public String getString(String section, String name, String default_value) {
		String value = default_value;
		Properties sectionProperties = sections.get(section);
		if (sectionProperties != null) {
			String v = sectionProperties.getProperty(name);
			if (v != null) {
				value = v;
			}
		}
		return value;
	}
}
