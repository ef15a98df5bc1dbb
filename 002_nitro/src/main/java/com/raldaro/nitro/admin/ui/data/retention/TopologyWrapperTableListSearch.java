/*
 * Locates a named row in a table split into pages and returns a 1-based page number with a 0-based
 * row, or {-1, -1} when not found. Each page is read as sorted by name, in a direction found by
 * comparing its first and last names. Pages are walked in order, and the search stops once the key
 * falls before a page's range.
 */
package com.raldaro.nitro.admin.ui.data.retention;

import com.raldaro.nitro.admin.ui.data.common.TableListSearch;

import java.util.ArrayList;

public class TopologyWrapperTableListSearch implements TableListSearch<TopologyTypeWrapper>
{
  @Override
  public int[] findPage(ArrayList<ArrayList<TopologyTypeWrapper>> myData, String key)
  {

    // Shared result that stays {-1, -1} unless a match is written into it just before returning.
    int returnInt[] =
    { -1, -1};
    for (int i = 0; i < myData.size(); i++)
    {

      ArrayList<TopologyTypeWrapper> myInst = myData.get(i);

      // An empty page would make get(0) throw, so every page must hold at least one wrapper.
      String nameFirst = myInst.get(0).getName();
      String nameLast = myInst.get(myInst.size() - 1).getName();

      // Negative means an ascending page and positive a descending one; zero means both ends share
      // a name, as in a one-row page.
      int directionValue = nameFirst.compareTo(nameLast);
      int comparedValue;
      if (directionValue < 0)
      {
        comparedValue = key.compareTo(nameFirst);

        // A key below an ascending page's first name ends the search without looking at later
        // pages.
        if (comparedValue < 0)
        { return returnInt; }
        else
        if (comparedValue == 0)
        {
          returnInt[0] = i + 1;
          returnInt[1] = 0;
          return returnInt;
        }
        else
        {
          comparedValue = key.compareTo(nameLast);

          if (comparedValue < 0)
          {
            // Only interior rows are scanned, since both ends were already compared, and a larger
            // name stops the scan. Example: page [a, c, e] with key b gives b > a and b < e, then
            // c > b breaks, returning {-1, -1}.
            for (int j = 1; j < myInst.size() - 1; j++)
            {
              comparedValue = key.compareTo(myInst.get(j).getName());
              if (comparedValue == 0)
              {
                returnInt[0] = i + 1;
                returnInt[1] = j;
                return returnInt;
              }
              else
              {
                if (comparedValue < 0)
                {
                  break;
                }
              }
            }
            return returnInt;
          }
          else
          {
            // A key above the last name falls through to the next page. Example: pages [a, c, e]
            // and [g, k] with key k pass page 1, then match the last row of page 2, giving {2, 1}.
            if (comparedValue == 0)
            {
              returnInt[0] = i + 1;
              returnInt[1] = myInst.size() - 1;
              return returnInt;
            }
          }
        }
      }
      else
      {
        if (directionValue == 0)
        {
          // When both ends match, only the first row is compared, and a miss ends the whole
          // search.
          comparedValue = key.compareTo(nameFirst);
          if (comparedValue == 0)
          {
            returnInt[0] = i + 1;
            returnInt[1] = 0;
            return returnInt;
          }
          else
          {
            return returnInt;
          }
        }
        else
        {
          // Mirror of the ascending branch: a key above the first name ends the search, and the
          // interior scan stops at the first name smaller than the key.
          comparedValue = key.compareTo(nameFirst);

          if (comparedValue > 0)
          { return returnInt; }
          else
          if (comparedValue == 0)
          {
            returnInt[0] = i + 1;
            returnInt[1] = 0;
            return returnInt;
          }
          else
          {
            comparedValue = key.compareTo(nameLast);
            if (comparedValue > 0)
            {
              for (int j = 1; j < myInst.size() - 1; j++)
              {
                comparedValue = key.compareTo(myInst.get(j).getName());
                if (comparedValue == 0)
                {
                  returnInt[0] = i + 1;
                  returnInt[1] = j;
                  return returnInt;
                }
                else
                {
                  if (comparedValue > 0)
                  {
                    break;
                  }
                }
              }
              return returnInt;
            }
            else
            {
              if (comparedValue == 0)
              {
                returnInt[0] = i + 1;
                returnInt[1] = myInst.size() - 1;
                return returnInt;
              }
            }
          }
        }
      }
    }
    return returnInt;
  }

}
