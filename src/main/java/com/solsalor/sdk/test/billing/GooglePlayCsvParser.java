/*
 * Reads a product export in CSV form into a set of GooglePlayProduct objects, one per data row.
 * parse drops the first line as a header, splits each row on commas into seven fields, then splits
 * the locale and price fields again on semicolons into triples and pairs that feed a
 * GooglePlayProduct.Builder. Any malformed row aborts the whole parse with an exception naming the
 * file and line.
 */
package com.solsalor.sdk.test.billing;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Manually parses the CSV file. */
class GooglePlayCsvParser {

	private final String fileName;

	public GooglePlayCsvParser(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Splits on delim, with esc making the next character literal: with a comma and a backslash,
	 * the text a\,b,c yields "a,b" and "c". An empty line gives one empty value, and a line ending
	 * in esc throws.
	 */
	private String[] parseCsv(String line, char delim, char esc) throws Exception {
		List<String> list = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		char[] chars = line.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			char c = chars[i];
			if (c == esc) {
				if (i == chars.length - 1) {
					throw new Exception("Unexpected escape character " + esc);
				}
				// take the next char as-is, no matter what it is
				sb.append(chars[++i]);
				continue;
			} else if (c == delim) {
				list.add(sb.toString());
				sb.setLength(0);
				continue;
			}
			sb.append(c);
		}
		list.add(sb.toString()); // add last value
		return list.toArray(new String[list.size()]);
	}

	public Set<GooglePlayProduct> parse(InputStream is) throws Exception {
		Set<GooglePlayProduct> products = new HashSet<GooglePlayProduct>();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader reader = new BufferedReader(isr);
		String line = null;
		int nLine = 0;
		while ((line = reader.readLine()) != null) {
			++nLine;
			System.out.println(line);
			if (nLine == 1) {
				System.out.println("Ignoring header line");
				continue; // ignore headers
			}
			// Product Id,Published State,Purchase Type,Auto Translate,Locale;
			// Title; Description,Auto Fill Prices,Price
			String[] productSplit = parseCsv(line, ',', '\\');
			if (productSplit.length != 7) {
				throw new Exception("Malformed Google Play CSV file " + fileName + " at line " + nLine + ": should have 7 CSV fields but found "
						+ productSplit.length);
			}
			GooglePlayProduct.Builder builder = new GooglePlayProduct.Builder().productId(productSplit[0]) // Product
																							// ID
					.publishedState(productSplit[1]) // Published State
					.purchaseType(productSplit[2]) // Purchase Type
					.autoTranslate(productSplit[3]); // Auto Translate

			// Escapes were already removed by the comma split, so a semicolon meant literally
			// inside a title needs a doubled escape in the file (\\\; becomes \; here, then ;).
			// The field must hold whole locale;title;description triples, e.g. 6 values for two
			// locales.
			String[] localeSplit = parseCsv(productSplit[4], ';', '\\'); // Locale; Title; Description
			if (localeSplit.length % 3 != 0) {
				throw new Exception("Malformed Google Play CSV file " + fileName + " at line " + nLine + ": incomplete product locale");
			}
			for (int i = 0; i < localeSplit.length; i += 3) {
				builder.productLocale(localeSplit[i + 0], // Locale
						localeSplit[i + 1], // Title
						localeSplit[i + 2]); // Description
			}
			builder.autoFillPrices(productSplit[5]); // Auto Fill Prices
			// Prices come as country;amount pairs such as US;990000; each amount is parsed as a
			// long when the builder adds it, so a non-numeric amount throws there.
			String[] localisedPriceSplit = parseCsv(productSplit[6], ';', '\\');
			if (localisedPriceSplit.length % 2 != 0) {
				throw new Exception("Malformed Google Play CSV file " + fileName + " at line " + nLine + ": incomplete localised price");
			}
			for (int i = 0; i < localisedPriceSplit.length; i += 2) {
				builder.localisedPrice(localisedPriceSplit[i + 0], // Price Country
						localisedPriceSplit[i + 1]); // Price Amount
			}
			products.add(builder.build());
		}
		return products;
	}
}
