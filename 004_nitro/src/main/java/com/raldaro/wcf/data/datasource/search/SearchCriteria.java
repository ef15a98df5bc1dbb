package com.raldaro.wcf.data.datasource.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * What to search for: the words (tokens) of a search text.
 */
public class SearchCriteria
{
    private final List<String> searchTokens;

    /**
     * @param searchText the text to search for; its whitespace-separated words are the tokens.
     */
    public SearchCriteria(String searchText)
    {
        List<String> tokens = new ArrayList<String>();
        if (searchText != null)
        {
            StringTokenizer tokenizer = new StringTokenizer(searchText);
            while (tokenizer.hasMoreTokens())
            {
                tokens.add(tokenizer.nextToken());
            }
        }
        searchTokens = Collections.unmodifiableList(tokens);
    }

    public List<String> getSearchTokens()
    {
        return searchTokens;
    }
}
