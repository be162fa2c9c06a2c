package com.gardatix.pinpoint;

import com.gardatix.pinpoint.model.APIUser;
import com.gardatix.pinpoint.model.SavedSearchesWithTag;

/*
* This is interface to get user and tagged search
 */
interface ISearchFragmentInterface {
    APIUser getUser();
    void reloadViewFromTaggedSearch(SavedSearchesWithTag taggedSearch);
}
