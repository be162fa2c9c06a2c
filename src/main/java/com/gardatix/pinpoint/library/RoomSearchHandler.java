/*
 * Runs a paged room search against FusionManager, one request per page, and chains each next page
 * from the response callback. The chain ends at a page limit, an empty page, a failure or, in
 * open-ended mode, the first non-nearby room. initializeSearch must come first, because it sets
 * the availability flags, the completion block and the detected room, and marks the search as
 * running. New rooms from each page are deduplicated into a shared list and reported to the
 * NewRoomListener. The final AvailableSpacesSearchDetails goes to both the listener and the
 * completion block, and each non-empty page's cursor is saved so pauseSearch and resumeSearch can
 * restart the chain.
 */
package com.gardatix.pinpoint.library;

import android.content.Context;

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.CompletionBlock;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.AvailableSpacesSearchDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RoomSearchHandler {
	/**
	 * Stored in mSearchStatus; only SEARCH_SEARCHING lets a non-empty page add rooms and request
	 * the next one.
	 */
	static final int SEARCH_CANCELLED = 0;
	static final int SEARCH_SEARCHING = 1;
	static final int SEARCH_PAUSED = 2;
	
	/**
	 * Stored in mSearchType so resumeSearch knows which of the three search methods to call again.
	 */
	static final int SEARCHTYPE_DEFAULT = 0;
	static final int SEARCHTYPE_ADJACENT = 1;
	static final int SEARCHTYPE_PARAMETERS = 2;
	
	static final String SEARCH_COUNT = "searchCount";
	static final String PAGE_NUM = "pageNum";
	
	private Context mContext;
	
	private static final String TAG = "RoomSearchHandler";
	/**
	 * Copied into every search details object; set by initializeSearch and cleared by
	 * cancelSearch.
	 */
	APIRoom detectedRoom;
	
	/**
	 * Rooms gathered across pages of the current search; replaced, not cleared, after each finish
	 * or cancel.
	 */
	private ArrayList<APIRoom> mAvailableRooms = new ArrayList<>();
	
	/**
	 * Null until initializeSearch, yet unboxed when each request is built. "AvailableNow" wins
	 * over "AvailableFifteen", and with neither set the request asks for "AvailableThirty".
	 */
	private Boolean mAvailableNow = null;
	private Boolean mAvailableFifteen = null;
	private Integer mSearchStatus = SEARCH_CANCELLED;
	NewRoomListener roomListener = null;
	private Integer mSearchType = null;
	private CompletionBlock mCompletionBlock = null;
	/**
	 * Saved cursor, page number and page limit that resumeSearch reads; stays null until a
	 * non-empty page arrives.
	 */
	HashMap mSearchVariables = null;
	HashMap mParameters = null;
	
	String searchTag;
	
	public RoomSearchHandler(Context context) {
		this.mContext = context;
	}
	
	public void setNewRoomListener(NewRoomListener listener) {
		roomListener = listener;
	}

	/**
	 * Must precede any search method, since it sets the state the callbacks read; mAvailableRooms
	 * is left alone because finishSearch and cancelSearch already replace it.
	 */
	public void initializeSearch (String tag, APIRoom detectedRoom, boolean availableNow, boolean availableFifteen, CompletionBlock completion) {
		this.searchTag = tag;

		this.mAvailableNow = availableNow;
		this.mAvailableFifteen = availableFifteen;
		this.mCompletionBlock = completion;
		this.mSearchStatus = SEARCH_SEARCHING;
		
		this.detectedRoom = detectedRoom;
	}
	
	/**
	 * searchCount is the last page to fetch, and 0 means keep fetching while addRooms returns
	 * true. Example with searchCount 3: pages 1, 2 and 3 are requested, and page 3 finishes
	 * because 3 < 3 fails. lastRoomId is sent only for pages after the first.
	 */
	public void searchForRoomRecursively (final String defaultLocation, final String lastRoomId, final int pageNum, final int searchCount) {
		FileLog.i(TAG, searchTag + ": Search For Room Recursively: " + pageNum + " of " + searchCount);

		this.mSearchType = SEARCHTYPE_DEFAULT;

		Application.executeOn(0, new ICBlock() {
			@Override
			public void run() {
				FusionManager.getInstance(mContext).searchForRoomsWithRegionPath(defaultLocation, pageNum, 1, pageNum > 1 ? lastRoomId : null, mAvailableNow ? "AvailableNow" : (mAvailableFifteen ? "AvailableFifteen" : "AvailableThirty"), new FusionListener() {
					@Override
					public void onFusionRequestSuccessful(final Object responseObject, final String responseString, final int totalRecords) {
						Application.executeOn(3, new ICBlock() {
							@Override
							public void run() {
								ArrayList<APIRoom> searchResults = (ArrayList<APIRoom>)responseObject;
								
								if (searchResults.size() > 0) {

									// Saved before the status check, so a paused search resumes by
									// requesting this same page again; its repeated rooms are then
									// dropped by the ID check in addRooms.
									saveSearchDetails(defaultLocation, lastRoomId, pageNum, searchCount, null);
									
									// A paused or cancelled search stops here: no rooms are added,
									// no next page is requested and finishSearch is not called.
									if (mSearchStatus != null && mSearchStatus == SEARCH_SEARCHING) {
										// nearbyOnly is true only in open-ended mode, where the
										// returned flag alone decides whether to go on.
										boolean moreSearches = addRooms(searchResults, searchCount == 0);

										if ((searchCount == 0 && moreSearches) || pageNum < searchCount) {
											searchForRoomRecursively(defaultLocation, searchResults.get(searchResults.size() - 1).getRoomID(), pageNum + 1, searchCount);
										} else {
											AvailableSpacesSearchDetails details = createSearchDetails(defaultLocation, mAvailableRooms, pageNum, totalRecords);
											finishSearch(details);
										}
									}
								} else {
									FileLog.w(TAG, "No rooms returned in search");

									// An empty later page finishes with the gathered rooms and the
									// previous page number; an empty first page reports no list,
									// page 1 and 0 records.
									AvailableSpacesSearchDetails details = pageNum > 1 ? createSearchDetails(defaultLocation, mAvailableRooms, pageNum - 1, totalRecords) : createSearchDetails(defaultLocation, null, 1, 0);
									finishSearch(details);
								}
							}
						});
					}

					@Override
					public void onFusionRequestFailure(final String responseString, Object extra) {
						Application.executeOn(3, new ICBlock() {
							@Override
							public void run() {
								FileLog.w(TAG, responseString);
								

								// A failed first page reports totalRecords -1, unlike the 0 of an
								// empty first page; a later failure reports the gathered rooms
								// with their count as the total.
								if (pageNum == 1) {
									AvailableSpacesSearchDetails details = createSearchDetails(defaultLocation, null, 1, -1);
									finishSearch(details);
								} else {
									AvailableSpacesSearchDetails details = createSearchDetails(defaultLocation, mAvailableRooms, pageNum - 1, mAvailableRooms.size());
									finishSearch(details);
								}
							}
						});

					}
				});
			}
		});
	}
	
	/**
	 * Same chain as searchForRoomRecursively, but keyed on the room ID of CardsManager's
	 * detectedRoom rather than this handler's field, with no region path saved or reported.
	 */
	public void searchForRoomsAdjacentRecursively (final String lastRoomId, final int pageNum, final int searchCount) {
		FileLog.i(TAG, searchTag + ": Search For Adjacent Rooms Recursively: " + pageNum + " of " + searchCount);
		mSearchType = SEARCHTYPE_ADJACENT;

		Application.executeOn(0, new ICBlock() {
			@Override
			public void run() {
				FusionManager.getInstance(mContext).searchForRoomsWithAdjacentRoomID(CardsManager.getInstance().detectedRoom.getRoomID(), pageNum, 1, pageNum > 1 ? lastRoomId : null, mAvailableNow ? "AvailableNow" : (mAvailableFifteen ? "AvailableFifteen" : "AvailableThirty"), new FusionListener() {
					@Override
					public void onFusionRequestSuccessful(final Object responseObject, final String responseString, final int totalRecords) {

						Application.executeOn(3, new ICBlock() {
							@Override
							public void run() {
								ArrayList<APIRoom> searchResults = ((ArrayList<APIRoom>)responseObject);
								if (searchResults.size() > 0) {

									saveSearchDetails(null, lastRoomId, pageNum, searchCount, null);
									
									if (mSearchStatus != null && mSearchStatus == SEARCH_SEARCHING) {
										boolean moreSearches = addRooms(searchResults, searchCount == 0);

										if ((searchCount == 0 && moreSearches) || pageNum < searchCount) {
											searchForRoomsAdjacentRecursively(searchResults.get(searchResults.size() - 1).getRoomID(), pageNum + 1, searchCount);
										} else {
											AvailableSpacesSearchDetails details = createSearchDetails(null, mAvailableRooms, pageNum, totalRecords);
											finishSearch(details);
										}
									}
								} else {
									FileLog.w(TAG, "No rooms returned in search");

									AvailableSpacesSearchDetails details = pageNum > 1 ? createSearchDetails(null, mAvailableRooms, pageNum - 1, totalRecords) : createSearchDetails(null, null, 1, 0);
									finishSearch(details);
								}
							}
						});
					}
					
					@Override
					public void onFusionRequestFailure(final String errorString, Object extra) {
						Application.executeOn(3, new ICBlock() {
							@Override
							public void run() {
								FileLog.w(TAG, errorString);
								// Unlike the default search, a failed first page reports 0
								// records, the same as an empty one.
								AvailableSpacesSearchDetails details = pageNum > 1 ? createSearchDetails(null, mAvailableRooms, pageNum - 1, mAvailableRooms.size()) : createSearchDetails(null, null, 1, 0);
								finishSearch(details);
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Unlike the other searches, lastRoomId is sent on every page, the first included, and results
	 * are reported under the region path "Current_Location".
	 */
	public void searchForRoomsParametersRecursively (final String lastRoomId, final HashMap locationDictFinal, final int pageNum, final int searchCount) {
		FileLog.i(TAG, searchTag + ": Search For Room With Parameters Recursively: " + pageNum + " of " + searchCount);

		mSearchType = SEARCHTYPE_PARAMETERS;

		Application.executeOn(0, new ICBlock() {
			@Override
			public void run() {
				FusionManager.getInstance(mContext).searchForRoomsWithParameters(locationDictFinal, false, null, pageNum, 1, lastRoomId, mAvailableNow ? "AvailableNow" : (mAvailableFifteen ? "AvailableFifteen" : "AvailableThirty"), new FusionListener() {
					@Override
					public void onFusionRequestSuccessful(final Object responseObject, final String responseString, final int totalRecords) {
						Application.executeOn(3, new ICBlock() {
							@Override
							public void run() {
								ArrayList<APIRoom> searchResults = ((ArrayList<APIRoom>)responseObject);

								if (searchResults.size() > 0) {
									// The page's last room ID is saved under both keys, and
									// resumeSearch passes the "Default_Location" one back as
									// lastRoomId, together with locationDictFinal from
									// mParameters.
									saveSearchDetails(searchResults.get(searchResults.size() - 1).getRoomID(), searchResults.get(searchResults.size() - 1).getRoomID(), pageNum, searchCount, locationDictFinal);

									if (mSearchStatus != null && mSearchStatus == SEARCH_SEARCHING) {
										boolean moreSearches = addRooms(searchResults, searchCount == 0);

										if ((searchCount == 0 && moreSearches) || pageNum < searchCount) {
											searchForRoomsParametersRecursively(searchResults.get(searchResults.size() - 1).getRoomID(), locationDictFinal, pageNum + 1, searchCount);
										} else {
											AvailableSpacesSearchDetails details = createSearchDetails("Current_Location", mAvailableRooms, pageNum, totalRecords);
											finishSearch(details);
										}

									}
								} else {
									FileLog.w(TAG, "No rooms returned in search");

									AvailableSpacesSearchDetails details = pageNum > 1 ? createSearchDetails("Current_Location", mAvailableRooms, pageNum - 1, totalRecords) : createSearchDetails("Current_Location", null, 1, 0);
									finishSearch(details);
								}
							}
						});
					}

					@Override
					public void onFusionRequestFailure(final String errorString, Object extra) {
						Application.executeOn(3, new ICBlock() {
							@Override
							public void run() {
								FileLog.w(TAG, errorString);
								AvailableSpacesSearchDetails details = pageNum > 1 ? createSearchDetails("Current_Location", mAvailableRooms, pageNum - 1, mAvailableRooms.size()) : createSearchDetails("Current_Location", null, 1, 0);
								finishSearch(details);
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * The list is stored by reference, so the details hold mAvailableRooms itself; that is why
	 * finishSearch swaps in a new list instead of clearing it. regionPath is set only when
	 * StringUtils.isRegionPathValid accepts it.
	 */
	public AvailableSpacesSearchDetails createSearchDetails(String regionPath, ArrayList<APIRoom> searchResults, int pageNum, int totalRecords) {
		AvailableSpacesSearchDetails searchDetails = new AvailableSpacesSearchDetails();

		searchDetails.availableSpaces = searchResults;

		if (StringUtils.isRegionPathValid(regionPath))
			searchDetails.regionPath = regionPath;
		
		searchDetails.detectedRoom = detectedRoom;
		searchDetails.searchTimeStamp = new Date();
		searchDetails.pageNumber = pageNum;
		searchDetails.totalRecords = totalRecords;
		
		return searchDetails;
	}
	
	// Adds unseen rooms; returns false once a non-nearby room is met while only nearby rooms are wanted.
	boolean addRooms (ArrayList<APIRoom> searchResults, boolean nearbyOnly) {
		if (mAvailableRooms == null) {
			return false;
		}

		boolean continueSearching = true;
		
		// Duplicates are found by a linear scan on room ID. Each room is added before the next one
		// is checked, so repeats within one page are dropped too. A skipped non-nearby room does
		// not end the loop. Example: with nearbyOnly true and rooms [near A, far B, near C], A and
		// C are added and false is returned.
		for (APIRoom room : searchResults) {
			boolean seenRoom = false;
			for (APIRoom oldRoom : mAvailableRooms) {
				if (oldRoom.getRoomID().equals(room.getRoomID())) {
					seenRoom = true;
				}
			}
			
			if (!seenRoom) {
				if (room.getNearby()) { //nearby rooms
					mAvailableRooms.add(room);
					
					if (roomListener != null) {
						roomListener.foundNewRoom(room);
					}
				} else if (nearbyOnly) {
					continueSearching = false;
					//all others
				} else {
					mAvailableRooms.add(room);
					
					if (roomListener != null) {
						roomListener.foundNewRoom(room);
					}
				}
			}

		}
		
		return continueSearching;
	}
	
	/**
	 * The listener is notified before the completion block; the fresh list afterwards leaves the
	 * delivered details their own list. mSearchStatus is not changed here.
	 */
	void finishSearch(AvailableSpacesSearchDetails details) {
		FileLog.i(TAG, searchTag + ": Search Finished");

		if (roomListener != null) {
			roomListener.searchFinished(details);
		} else {
			FileLog.i(TAG, "Room Listener null");
		}

		if (mCompletionBlock != null) {
			mCompletionBlock.onCompletion(details);
		}

		mAvailableRooms = new ArrayList<>();
	}

	/**
	 * A new map on each call keeps a key left out by a null argument from carrying an older page's
	 * value; parameters replaces mParameters and is null for the default and adjacent searches.
	 */
	public void saveSearchDetails(String defaultLocation, String roomID, int pageNum, int searchCount, HashMap parameters) {
		FileLog.i(TAG, searchTag + ": Saving Search Details");

		mSearchVariables = new HashMap();
		if (defaultLocation != null)
			mSearchVariables.put("Default_Location", defaultLocation);

		if (roomID != null)
			mSearchVariables.put("RoomID", roomID);
		
		mSearchVariables.put(PAGE_NUM, pageNum);
		mSearchVariables.put(SEARCH_COUNT, searchCount);
		
		mParameters = parameters;
	}
	
	public void cancelSearch () {
		FileLog.i(TAG, searchTag + ": Cancelling Search");

		// Only the non-empty success path checks this status, so an empty or failed response
		// already in flight still calls finishSearch.
		this.mSearchStatus = SEARCH_CANCELLED;
		this.mSearchType = null;
		this.mSearchVariables = null;
		this.mParameters = null;
		this.detectedRoom = null;
		this.mAvailableRooms = new ArrayList<>();
	}

	public void pauseSearch () {
		// Only a running search can pause; its pending response then saves the cursor and stops.
		if (mSearchStatus == SEARCH_SEARCHING) {
			FileLog.i(TAG, searchTag + ": Paused Search");
			this.mSearchStatus = SEARCH_PAUSED;
		}
	}

	public void resumeSearch () {
		// Resumes only a paused search that has saved at least one non-empty page.
		if (mSearchStatus != null && mSearchStatus == SEARCH_PAUSED && mSearchVariables != null) {
			FileLog.i(TAG, searchTag + ": Resume Search");

			this.mSearchStatus = SEARCH_SEARCHING;
			
			switch (mSearchType) {
			case SEARCHTYPE_DEFAULT:
				searchForRoomRecursively((String)mSearchVariables.get("Default_Location"), (String)mSearchVariables.get("RoomID"), (Integer)mSearchVariables.get(PAGE_NUM), (Integer)mSearchVariables.get(SEARCH_COUNT));
				break;
			case SEARCHTYPE_ADJACENT:
				searchForRoomsAdjacentRecursively((String)mSearchVariables.get("RoomID"), (Integer)mSearchVariables.get(PAGE_NUM), (Integer)mSearchVariables.get(SEARCH_COUNT));
				break;
			case SEARCHTYPE_PARAMETERS:
				searchForRoomsParametersRecursively((String)mSearchVariables.get("Default_Location"), mParameters, (Integer)mSearchVariables.get(PAGE_NUM), (Integer)mSearchVariables.get(SEARCH_COUNT));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * foundNewRoom fires once for each room added by addRooms; searchFinished fires once per
	 * finishSearch, before the completion block.
	 */
	public interface NewRoomListener {
		void foundNewRoom (APIRoom room);
		void searchFinished (AvailableSpacesSearchDetails details);
	}
}
