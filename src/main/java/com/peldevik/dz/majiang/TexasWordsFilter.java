/*
 * Loads a word list from a UTF-8 asset, one trimmed non-empty line per word, and masks each listed
 * word in a text with asterisks. A read error is only logged and keeps the words read before it.
 */
package com.peldevik.dz.majiang;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TexasWordsFilter {
	private static final String WORDS_FILE = "filter_words.txt";
	private final ArrayList<String> words = new ArrayList<String>();

	public TexasWordsFilter(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(WORDS_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					words.add(line);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把敏感词替换为同样字数的*
	 */
	public String getFilterString(String text) {
		for (String word : words) {
			// Builds a run of '*' as long as the word, so "abc" becomes "***"; words are applied
			// in file order.
			text = text.replace(word, new String(new char[word.length()]).replace('\0', '*'));
		}
		return text;
	}
}
