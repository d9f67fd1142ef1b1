package app.database;

import static app.checklist.model.ChecklistFilter.CREATED_DATE;
import static app.checklist.model.ChecklistFilter.FLOORPLAN;
import static app.checklist.model.ChecklistFilter.LOCATION;
import static app.checklist.model.ChecklistFilter.LOCATION_A;
import static app.checklist.model.ChecklistFilter.LOCATION_B;
import static app.checklist.model.ChecklistFilter.LOCATION_C;
import static app.checklist.model.ChecklistFilter.LOCATION_D;
import static app.checklist.model.ChecklistFilter.MANAGER;
import static app.checklist.model.ChecklistFilter.MILESTONE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.checklist.model.ChecklistFilter;
import app.checklist.model.ChecklistItem;
import app.checklist2.Inspection;
import app.model.WelsaZaComment;
import app.util.DateUtils;

import model2.CostCode;
import model2.DrawingPlan;
import model2.SnagLocation;

public class RegistryDatabase {
	
	private final SQLiteDatabase database;
	private final Context context;

	public List<Map<String, Object>> groupChecklists(
			final List<Inspection> checklists, final String projectId, final ChecklistFilter filter, final ChecklistFilter secondaryFilter, final Map<Long, String> locationDescs, final Map<Long, String> locationADescs, final Map<Long, String> locationBDescs, final Map<Long, String> locationCDescs, final Map<Long, String> locationDDescs, final Map<Long, String> floorPlanDescs, final Map<Long, String> milestoneDescs, final Map<String, CostCode> tradePackages) {

		// do the grouping in memory
		final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

		// Milestone sort orders come from the project's checklist item configs, keyed by milestone
		// id. Both the primary grouping and the secondary sort read from this map.
		final Map<Long, ChecklistItem> sortedChecklistItems = getChecklistItemConfigsMap(projectId);

		Map<String, Map<String, Object>> groupsMap = new HashMap<>();
		for (Inspection checklist : checklists) {
			Map<String, Object> group = null;
			String category = null;
			// Only the MILESTONE filter changes this value. For every other filter, each group's
			// MilestoneOrderBy stays at -1 and is never used for sorting.
			Integer sortField = -1;
            CostCode trade = null;

			String subcontractorCode = null;
			if (filter == MANAGER) {
				category = checklist.getManager();
				if (category == null || category.equals("")) {
					category = "NO MANAGER SET";
				}
			} else if (filter == CREATED_DATE) {
				category = sdf.format(checklist.getDateCreated());
			} else if (filter == LOCATION) {
				// The description maps belong to the caller and are filled in here as a cache.
				// Only non-null results are stored, so an id with no description is looked up
				// again each time it appears.
				category = locationDescs.get(checklist.getLocationItemId());
				if (category == null) {
					category = getLocationDescription(checklist.getLocationItemId());
					if (category != null) {
						locationDescs.put(checklist.getLocationItemId(), category);
					}
				}
				if (category == null) {
					category = "NOT AT A LOCATION";
				}
			} else if (filter == LOCATION_A) {
				category = locationADescs.get(checklist.getLocationItemId());
				if (category == null) {
					SnagLocation location = getLocationItem(checklist.getLocationItemId());
					if (location != null) {
						category = location.getLocationA();
						if (category != null) {
							locationADescs.put(checklist.getLocationItemId(), category);
						}
					}
					// This fallback is inside the cache-miss branch, so the placeholder is never
					// written into the map. The secondary comparator relies on that and applies
					// the same placeholder itself.
					if (category == null) {
						category = "NOT AT A LOCATION";
					}
				}
			} else if (filter == LOCATION_B) {
				category = locationBDescs.get(checklist.getLocationItemId());
				if (category == null) {
					SnagLocation location = getLocationItem(checklist.getLocationItemId());
					if (location != null) {
						category = location.getLocationB();
						if (category != null) {
							locationBDescs.put(checklist.getLocationItemId(), category);
						}
					}
					if (category == null) {
						category = "NOT AT A LOCATION";
					}
				}
			} else if (filter == LOCATION_C) {
				category = locationCDescs.get(checklist.getLocationItemId());
				if (category == null) {
					SnagLocation location = getLocationItem(checklist.getLocationItemId());
					if (location != null) {
						category = location.getLocationC();
						if (category != null) {
							locationCDescs.put(checklist.getLocationItemId(), category);
						}
					}
					if (category == null) {
						category = "NOT AT A LOCATION";
					}
				}
			} else if (filter == LOCATION_D) {
				category = locationDDescs.get(checklist.getLocationItemId());
				if (category == null) {
					SnagLocation location = getLocationItem(checklist.getLocationItemId());
					if (location != null) {
						category = location.getLocationD();
						if (category != null) {
							locationDDescs.put(checklist.getLocationItemId(), category);
						}
					}
					if (category == null) {
						category = "NOT AT A LOCATION";
					}
				}
			} else if (filter == FLOORPLAN) {
				category = floorPlanDescs.get(checklist.getLocationItemId());
				if (category == null) {
					SnagLocation location = getLocationItem(checklist.getLocationItemId());
					if (location != null) {
						DrawingPlan floorPlan = getFloorPlanById(location.getFloorPlanId());
						if (floorPlan != null) {
							category = floorPlan.getPlanName();
							if (floorPlan.getPlanName() != null) {
								floorPlanDescs.put(checklist.getLocationItemId(), category);
							}
						}
					}
				}
				if (category == null) {
					category = "NOT ON A FLOOR PLAN";
				}
			} else if (filter == MILESTONE) {
				// Closed checklists all go into one group, whatever their milestone. The value
				// 99999 puts that group after any milestone with a smaller sort order.
				if (checklist.getState().equals("closed")) {
					sortField = 99999;
					category = "Checklist Closed";
				} else {
					category = milestoneDescs.get(checklist.getMilestoneId());
					ChecklistItem item = sortedChecklistItems.get(checklist.getMilestoneId());
					if (item != null) {
						sortField = item.getSortOrder();
						// A config's hold description becomes the category only when hold is
						// enabled. Otherwise the checklist falls through to the in-progress group.
						if (category == null && item.isHoldEnabled()) {
							category = item.getHoldDesc();
							if (item.getHoldDesc() != null) {
								milestoneDescs.put(checklist.getMilestoneId(), category);
							}
						}
					}
					// In-progress checklists get sort order 0, so their group sorts ahead of
					// milestones with higher orders and behind -1.
					if (category == null) {
						category = "STARTED / IN PROGRESS";
						sortField = 0;
					}
				}
			} else if (filter== ChecklistFilter.SUBCONTRACTOR) {
				category = null;
				subcontractorCode = checklist.getSubcontractor();
				if (subcontractorCode != null) {
					trade = tradePackages.get(subcontractorCode);
					// The trade package lookup is cached by subcontractor code. The secondary
					// comparator later reads only this cache, so it must be filled here first.
					if (trade == null) {
						trade = findTradePackageByCode(checklist.getProjectId(), "subcontractorCode", subcontractorCode);
						if (trade != null) {
							tradePackages.put(subcontractorCode, trade);
						}
					}
				}
				if (trade != null && trade.getSubcontractorDesc() != null) {
					category = trade.getSubcontractorDesc();
				} else if (checklist.getSubcontractor() != null) {
					category = checklist.getSubcontractor();
				}
				if (category == null) {
					category = "UNASSIGNED";
				}
			}
			// This covers filters with no branch above, such as LIST_ID, and a null filter. All
			// checklists then go into a single "UNKNOWN VALUE" group.
			if (category == null) {
				category = "UNKNOWN VALUE";
			}

			// A group's MilestoneOrderBy is taken from the first checklist that creates it.
			// Checklists added later never change it, even if their sort order differs.
			if (groupsMap.containsKey(category)) {
				group = groupsMap.get(category);
			} else {
				group = new HashMap<>();
				group.put("Category", category);
				group.put("Checklists", new ArrayList<Inspection>());
				group.put("CategorySortValue", new HashMap<String, String>());
				group.put("MilestoneOrderBy", sortField);
				groupsMap.put(category, group);
			}
			@SuppressWarnings("unchecked")
			List<Inspection> lists = (List<Inspection>) group.get("Checklists");
			lists.add(checklist);

			// setup sort value
            subcontractorCode = null;
            trade = null;
			category = null;
			if (secondaryFilter == MANAGER) {
				category = checklist.getManager();
				if (category == null || category.equals("")) {
					category = "NO MANAGER SET";
				}
			} else if (secondaryFilter == CREATED_DATE) {
				category = sdf.format(checklist.getDateCreated());
			} else if (secondaryFilter == LOCATION) {
				category = locationDescs.get(checklist.getLocationItemId());
				if (category == null) {
					category = getLocationDescription(checklist.getLocationItemId());
					if (category != null) {
						locationDescs.put(checklist.getLocationItemId(), category);
					}
				}
				if (category == null) {
					category = "NOT AT A LOCATION";
				}
			} else if (secondaryFilter == LOCATION_A) {
				category = locationADescs.get(checklist.getLocationItemId());
				if (category == null) {
					SnagLocation location = getLocationItem(checklist.getLocationItemId());
					if (location != null) {
						category = location.getLocationA();
						if (category != null) {
							locationADescs.put(checklist.getLocationItemId(), category);
						}
					}
					if (category == null) {
						category = "NOT AT A LOCATION";
					}
				}
			} else if (secondaryFilter == LOCATION_B) {
				category = locationBDescs.get(checklist.getLocationItemId());
				if (category == null) {
					SnagLocation location = getLocationItem(checklist.getLocationItemId());
					if (location != null) {
						category = location.getLocationB();
						if (category != null) {
							locationBDescs.put(checklist.getLocationItemId(), category);
						}
					}
					if (category == null) {
						category = "NOT AT A LOCATION";
					}
				}
			} else if (secondaryFilter == LOCATION_C) {
				category = locationCDescs.get(checklist.getLocationItemId());
				if (category == null) {
					SnagLocation location = getLocationItem(checklist.getLocationItemId());
					if (location != null) {
						category = location.getLocationC();
						if (category != null) {
							locationCDescs.put(checklist.getLocationItemId(), category);
						}
					}
					if (category == null) {
						category = "NOT AT A LOCATION";
					}
				}
			} else if (secondaryFilter == LOCATION_D) {
				category = locationDDescs.get(checklist.getLocationItemId());
				if (category == null) {
					SnagLocation location = getLocationItem(checklist.getLocationItemId());
					if (location != null) {
						category = location.getLocationD();
						if (category != null) {
							locationDDescs.put(checklist.getLocationItemId(), category);
						}
					}
					if (category == null) {
						category = "NOT AT A LOCATION";
					}
				}
			} else if (secondaryFilter == FLOORPLAN) {
				category = floorPlanDescs.get(checklist.getLocationItemId());
				if (category == null) {
					SnagLocation location = getLocationItem(checklist.getLocationItemId());
					if (location != null) {
						DrawingPlan floorPlan = getFloorPlanById(location.getFloorPlanId());
						if (floorPlan != null) {
							category = floorPlan.getPlanName();
							if (floorPlan.getPlanName() != null) {
								floorPlanDescs.put(checklist.getLocationItemId(), category);
							}
						}
					}
				}
				if (category == null) {
					category = "NOT ON A FLOOR PLAN";
				}
			} else if (secondaryFilter== MILESTONE) {
				// Unlike the primary grouping, this branch does not touch sortField. The group's
				// milestone order stays as set by its first checklist.
				if (checklist.getState().equals("closed")) {
					category = "Checklist Closed";
				} else {
					category = milestoneDescs.get(checklist.getMilestoneId());
					ChecklistItem item = sortedChecklistItems.get(checklist.getMilestoneId());
					// When the primary filter is MILESTONE, the hold description may already be
					// cached. In that case this lookup hits milestoneDescs directly.
					if (category == null && item != null && item.isHoldEnabled()) {
						category = item.getHoldDesc();
						if (item.getHoldDesc() != null) {
							milestoneDescs.put(checklist.getMilestoneId(), category);
						}
					}
					if (category == null) {
						category = "STARTED / IN PROGRESS";
					}
				}
			} else if (secondaryFilter == ChecklistFilter.LIST_ID) {
				// An empty list id stays empty rather than getting a placeholder, so those
				// checklists sort together under an empty label.
				category = checklist.getListId();
				if (category == null || category.equals("")) {
					category = "";
				}
			}else if (secondaryFilter== ChecklistFilter.SUBCONTRACTOR) {
				category = null;
				subcontractorCode = checklist.getSubcontractor();
				if (subcontractorCode != null) {
					trade = tradePackages.get(subcontractorCode);
					if (trade == null) {
						trade = findTradePackageByCode(checklist.getProjectId(), "subcontractorCode", subcontractorCode);
						if (trade != null) {
							tradePackages.put(subcontractorCode, trade);
						}
					}
				}
				if (trade != null && trade.getSubcontractorDesc() != null) {
					category = trade.getSubcontractorDesc();
				} else if (checklist.getSubcontractor() != null) {
					category = checklist.getSubcontractor();
				}
				if (category == null) {
					// This placeholder differs in case from the primary grouping's "UNASSIGNED".
					// It matches the label used by the secondary comparator below.
					category = "Unassigned";
				}
			}

			@SuppressWarnings("unchecked")
			Map<Object, Object> categorySortValue = (Map<Object, Object>) group.get("CategorySortValue");
			// Each checklist's secondary label is stored under its checklist id within its group.
			// If the same id appears twice, the later value overwrites the earlier one.
			categorySortValue.put(checklist.getChecklistId(), category);
		}

		List<Map<String, Object>> groups = new ArrayList<>(groupsMap.values());
		// Groups are ordered by the primary filter. For filters not listed here, the comparator
		// returns 0, so groups keep the arbitrary iteration order of the HashMap.
		Collections.sort(groups, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				try {
					// Dates are sorted newest first. If a category fails to parse, for example
					// "UNKNOWN VALUE", the exception is caught and the pair compares as equal.
					if (filter == CREATED_DATE) {
						Date zero = sdf.parse((String) lhs.get("Category"));
						Date one = sdf.parse((String) rhs.get("Category"));
						return one.compareTo(zero);
					} else if (filter == MANAGER || filter == LOCATION || filter == FLOORPLAN ||
							filter == LOCATION_A || filter == LOCATION_B || filter == LOCATION_C ||
							filter == LOCATION_D || filter == ChecklistFilter.SUBCONTRACTOR) {
						// alphabetically
						String zero = (String) lhs.get("Category");
						String one = (String) rhs.get("Category");
						// The comparison ignores case, so group names that differ only in case
						// still sort next to each other.
						return zero.compareToIgnoreCase(one);
					} else if (filter == MILESTONE) {
						// milestones are sorted by their order
						int zero = (Integer) lhs.get("MilestoneOrderBy");
						int one = (Integer) rhs.get("MilestoneOrderBy");
						// Milestone groups sort by ascending sort order: -1 first, in-progress at
						// 0, configured milestones next, and closed at 99999 last.
						return Integer.valueOf(zero).compareTo(one);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 0;
			}
		});

		for (Map<String, Object> group : groups) {
			@SuppressWarnings("unchecked")
			List<Inspection> lists = (List<Inspection>) group.get("Checklists");
			// Checklists inside each group are ordered by the secondary filter. This comparator
			// reads only the caches filled in the loop above and never queries the database.
			Collections.sort(lists, new Comparator<Inspection>() {
				@Override
				public int compare(Inspection lhs, Inspection rhs) {
					if (secondaryFilter == CREATED_DATE) {
						// As with the group order, created dates sort newest first.
						return rhs.getDateCreated().compareTo(lhs.getDateCreated());
					} else if (secondaryFilter == MANAGER) {
						String lhManager = lhs.getManager();
						if (lhManager == null) {
							lhManager = "";
						}
						String rhManager = rhs.getManager();
						if (rhManager == null) {
							rhManager = "";
						}
						// Managers are compared case-sensitively, unlike the location and
						// subcontractor comparisons.
						return lhManager.compareTo(rhManager);
					} else if (secondaryFilter == LOCATION) {
						// A missing cache entry means the lookup returned null, so the same
						// placeholder text is used here as in the grouping loop.
						String lhLocation = locationDescs.get(lhs.getLocationItemId());
						if (lhLocation == null) {
							lhLocation = "NOT AT A LOCATION";
						}
						String rhLocation = locationDescs.get(rhs.getLocationItemId());
						if (rhLocation == null) {
							rhLocation = "NOT AT A LOCATION";
						}
						return lhLocation.compareToIgnoreCase(rhLocation);
					} else if (secondaryFilter == FLOORPLAN) {
						String lhLocation = floorPlanDescs.get(lhs.getLocationItemId());
						if (lhLocation == null) {
							lhLocation = "NOT ON A FLOOR PLAN";
						}
						String rhLocation = floorPlanDescs.get(rhs.getLocationItemId());
						if (rhLocation == null) {
							rhLocation = "NOT ON A FLOOR PLAN";
						}
						return lhLocation.compareToIgnoreCase(rhLocation);
					} else if (secondaryFilter == LOCATION_A) {
						String lhLocation = locationADescs.get(lhs.getLocationItemId());
						if (lhLocation == null) {
							lhLocation = "NOT AT A LOCATION";
						}
						String rhLocation = locationADescs.get(rhs.getLocationItemId());
						if (rhLocation == null) {
							rhLocation = "NOT AT A LOCATION";
						}
						return lhLocation.compareToIgnoreCase(rhLocation);
					} else if (secondaryFilter == LOCATION_B) {
						String lhLocation = locationBDescs.get(lhs.getLocationItemId());
						if (lhLocation == null) {
							lhLocation = "NOT AT A LOCATION";
						}
						String rhLocation = locationBDescs.get(rhs.getLocationItemId());
						if (rhLocation == null) {
							rhLocation = "NOT AT A LOCATION";
						}
						return lhLocation.compareToIgnoreCase(rhLocation);
					} else if (secondaryFilter == LOCATION_C) {
						String lhLocation = locationCDescs.get(lhs.getLocationItemId());
						if (lhLocation == null) {
							lhLocation = "NOT AT A LOCATION";
						}
						String rhLocation = locationCDescs.get(rhs.getLocationItemId());
						if (rhLocation == null) {
							rhLocation = "NOT AT A LOCATION";
						}
						return lhLocation.compareToIgnoreCase(rhLocation);
					} else if (secondaryFilter == LOCATION_D) {
						String lhLocation = locationDDescs.get(lhs.getLocationItemId());
						if (lhLocation == null) {
							lhLocation = "NOT AT A LOCATION";
						}
						String rhLocation = locationDDescs.get(rhs.getLocationItemId());
						if (rhLocation == null) {
							rhLocation = "NOT AT A LOCATION";
						}
						return lhLocation.compareToIgnoreCase(rhLocation);
					} else if (secondaryFilter == MILESTONE) {
						// A checklist whose state is neither "open" nor "closed", or an open one
						// without a milestone config, keeps -1 and sorts first.
						Integer lhs_set = -1;
						Integer rhs_set = -1;
						if (lhs.getState().equals("open")) {
							if (sortedChecklistItems.get(lhs.getMilestoneId()) != null) {
								lhs_set = sortedChecklistItems.get(lhs.getMilestoneId()).getSortOrder();
							}
						} else if (lhs.getState().equals("closed")) {
							lhs_set = 99999;
						}
						if (rhs.getState().equals("open")) {
							if (sortedChecklistItems.get(rhs.getMilestoneId()) != null) {
								rhs_set = sortedChecklistItems.get(rhs.getMilestoneId()).getSortOrder();
							}
						} else if (rhs.getState().equals("closed")) {
							rhs_set = 99999;
						}
						return lhs_set.compareTo(rhs_set);
					} else if (secondaryFilter == ChecklistFilter.LIST_ID) {
						// List ids are compared directly, without null substitution, unlike the
						// other branches.
						return lhs.getListId().compareToIgnoreCase(rhs.getListId());
					} else if (secondaryFilter == ChecklistFilter.SUBCONTRACTOR) {
						String lhDesc = lhs.getSubcontractor();
						if (lhDesc != null) {
							// If a trade package is not in the cache, the raw subcontractor code
							// is used as the sort key, mirroring the category fallback.
							CostCode trade = tradePackages.get(lhs.getSubcontractor());
							if (trade != null && trade.getSubcontractorDesc() != null) {
								lhDesc = trade.getSubcontractorDesc();
							}
						}
						if (lhDesc == null) {
							lhDesc = "Unassigned";
						}
						String rhDesc = rhs.getSubcontractor();
						if (rhDesc != null) {
							CostCode trade = tradePackages.get(rhs.getSubcontractor());
							if (trade != null && trade.getSubcontractorDesc() != null) {
								rhDesc = trade.getSubcontractorDesc();
							}
						}
						if (rhDesc == null) {
							rhDesc = "Unassigned";
						}
						return lhDesc.compareToIgnoreCase(rhDesc);
					}
					// When there is no secondary filter, every pair compares equal. Because
					// Collections.sort is stable, insertion order is kept.
					return 0;
				}
			});
		}
		return groups;
	}

	public List<SnagLocation> searchLocations(String projectId, String searchText) {

		List<SnagLocation> list = new ArrayList<>();
		List<String> args = new ArrayList<>();

		// An empty or null search becomes "%%", which LIKE matches against any non-null value.
		if (searchText == null || searchText.equals("")) {
			searchText = "%%";
		} else {
			searchText = "%" + searchText + "%";
		}

		StringBuilder sql = new StringBuilder();
		sql.append("select t0.* from LookupLocationItem t0 join Location t1 on t0.lookupLocation = t1._id where ");
		// The project condition is optional. Without it, locations from every project are
		// searched.
		if (projectId != null && !projectId.equals("")) {
			sql.append("t1." + "projectId" + " = ? and ");
			args.add(projectId);
		}
		// The same pattern is bound five times, once for each searched column. The number of args
		// must match the number of placeholders.
		sql.append("( t0.locationA like ? or t0.locationB like ? or t0.locationC like ? or t0.locationD like ? or t0.bimCode like ?)");
		args.add(searchText);
		args.add(searchText);
		args.add(searchText);
		args.add(searchText);
		args.add(searchText);

		sql.append(" order by t0.locationA ,  t0.locationB ,  t0.locationC ,  t0.locationD");

		// When the array passed to toArray is too small, toArray allocates a new one of the exact
		// size. The result therefore holds every argument.
		String[] array = new String[args.size() - 1];
		array = args.toArray(array);

		Cursor cursor = database.rawQuery(sql.toString(), array);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(new SnagLocation(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;

	}


	public List<WelsaZaComment> getUnuploadedComments() {
		List<WelsaZaComment> comments = new ArrayList<>();
		// Only comments with hasBeenUploaded = 0 are returned.
		Cursor cursor = database.query("WelsaZaComment", WelsaZaComment.columnNames, "hasBeenUploaded = ?", new String[] { "0" }, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			comments.add(new WelsaZaComment(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return comments;
	}

	public List<CostCode> searchTradePackages(String projectId, String searchText, String searchType) {

		List<CostCode> list = new ArrayList<>();
		List<String> args = new ArrayList<>();

		if (searchText == null || searchText.equals("")) {
			searchText = "%%";
		} else {
			searchText = "%" + searchText + "%";
		}

		StringBuilder sql = new StringBuilder();
		// A search type of "1" searches official codes and descriptions. Any other value searches
		// subcontractor fields.
		if (searchType.equals("1")) { // search by official
			sql.append("select t1.* from Project t0 join TradePackage t1 on t0._id = t1.project where (t0.projectID = ?)");
			args.add(projectId);
			sql.append(" and (t1.officialCode like ? or t1.officialDescription like ?)");
			args.add(searchText);
			args.add(searchText);
			// Grouping by description keeps one row per distinct official description. Packages
			// that share a description collapse into a single result.
			sql.append(" group by t1.officialDescription");
			sql.append(" order by t1.officialDescription collate nocase, t1.officialCode");
		} else {
			sql.append("select t1.* from Project t0 join TradePackage t1 on t0._id = t1.project where (t0.projectID = ?)");
			args.add(projectId);
			sql.append(" and (t1.subcontractorCode like ? or t1.subcontractorDesc like ?)");
			args.add(searchText);
			args.add(searchText);
			// Results are likewise collapsed to one row per subcontractor description.
			sql.append(" group by t1.subcontractorDesc");
			sql.append(" order by t1.subcontractorDesc collate nocase, t1.subcontractorCode");
		}

		Cursor cursor = database.rawQuery(sql.toString(), args.toArray(new String[0]));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(new CostCode(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * The key is written only when the value differs. The return value tells the caller whether
	 * anything was changed.
	 */
	public boolean putIfChanged(ContentValues values, String key, long original, long value) {
		if (value == original) {
			return false;
		}
		values.put(key, value);
		return true;
	}


	public void insertReminder(String name, String username, Date date,
							   String id, String project, String type, boolean onDevice,
							   String message, boolean email) {
		ContentValues values = new ContentValues();

		values.put("createdByName", name);
		values.put("createdByUsername", username);
		// The date is converted with DateUtils.toStorageTime before its milliseconds are stored,
		// so readers must apply the matching conversion back.
		date = new Date(DateUtils.toStorageTime(date.getTime()));
		values.put("date", date.getTime());
		values.put("itemId", id);
		values.put("itemProjectId", project);
		values.put("itemType", type);
		values.put("localNotification", onDevice);
		values.put("message", message);
		values.put("sendEmail", email);

		database.insert("HubReminderItem", null, values);
	}
}
