package com.gardatix.pinpoint;

/*
* This is interface to handle the more button action
*/
interface INearbyFragmentInterface {
    void OnMoreButtonPressed();
}
