/*
 * Binds a list of note records to RecyclerView rows, in either a one-column list layout or a
 * two-column grid layout, and tracks which rows the user has ticked. onBindViewHolder runs a fixed
 * chain of helpers that set font size, checkbox, title, date, icons, color strip and click
 * handlers. A record whose data02 is the text "NULL" is drawn as an empty placeholder: it has no
 * date, icons, checkbox or click handling, and selectAll skips it. Selection is held as a set of
 * adapter positions. updateData clears that set because the positions stop matching the rows once
 * the list is replaced.
 */
package com.evlavan.SmartNotepad.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.classes.NoteListCustomObject;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * RecyclerView Adapter for Notes list
 * Supports both List (single column) and Grid (double column) view modes
 * Features: Multi-select, CheckBox in both modes for consistent selection experience
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {

  /**
   * Both tags go together to Logger.e when the font-size lookup throws.
   */
  private static final String LOG_TAG1 = "NoteAdapter";
  private static final String LOG_TAG2 = "SmartNotes";
  
  private final Context context;
  private final LayoutInflater inflater;
  /**
   * Keeps the caller's list reference rather than a copy, and is never null. The constructor and
   * updateData both put an empty list in place of null.
   */
  private ArrayList<NoteListCustomObject> items;
  
  // View types
  public static final int VIEW_TYPE_LIST = 0;
  public static final int VIEW_TYPE_GRID = 1;
  
  // Preference values
  private String preferenceFontsizeOutput = "15";
  /**
   * "1" picks the first of two date prefix symbols in setupDate, and any other value picks the
   * second. Neither setter below triggers a redraw, so a new value only shows on rows bound
   * afterwards.
   */
  private String preferenceDateViewKind = "1";
  
  // Selection state for both modes
  private final Set<Integer> selectedPositions = new HashSet<>();
  
  // View mode
  private int viewType = VIEW_TYPE_LIST;

  // Click listener interface
  public interface OnItemClickListener {
    /**
     * position is the adapter position captured when the row was bound, and item is the record at
     * that position at the same moment.
     */
    void onItemClick(int position, NoteListCustomObject item);
  }

  public interface OnItemLongClickListener {
    void onItemLongClick(int position, NoteListCustomObject item);
  }
  
  // Selection change listener
  public interface OnSelectionChangedListener {
    /**
     * Receives the number of selected rows after each change. This is 0 after updateData or
     * deselectAll.
     */
    void onSelectionChanged(int count);
  }

  private OnItemClickListener onItemClickListener;
  private OnItemLongClickListener onItemLongClickListener;
  private OnSelectionChangedListener onSelectionChangedListener;

  /**
   * The inflater is made once here and reused by every onCreateViewHolder call.
   */
  public NoteAdapter(Context context, ArrayList<NoteListCustomObject> items) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.items = items != null ? items : new ArrayList<>();
  }
  
  /**
   * Returns the adapter-wide mode rather than a per-row value, so every row shares one layout.
   * After a mode change, RecyclerView has to build new holders through onCreateViewHolder.
   */
  @Override
  public int getItemViewType(int position) {
    return viewType;
  }
  
  /**
   * Set view type (List or Grid)
   */
  @SuppressLint("NotifyDataSetChanged")
  public void setViewType(int type) {
    // Skips the full rebind when the mode is unchanged. A real change rebinds everything, so the
    // layout, the title line limit, the date format and the color strip shape all switch together.
    if (this.viewType != type) {
      this.viewType = type;
      notifyDataSetChanged();
    }
  }
  
  /**
   * Get current view type
   */
  public int getViewType() {
    return viewType;
  }

  /**
   * ViewHolder for note items
   */
  public static class NoteViewHolder extends RecyclerView.ViewHolder {
    public TextView textTitle;
    public TextView textDate;
    public ImageView protectIcon;
    public ImageView lockIcon;
    public CheckBox checkBox;
    public View colorIndicator;
    public View listBackgroundColor;
    public View cardContainer;

    public NoteViewHolder(@NonNull View itemView) {
      super(itemView);
      // The grid and list layouts may not contain every id. findViewById returns null for a
      // missing id, which is why each helper null-checks the view it uses.
      textTitle = itemView.findViewById(R.id.textTitle);
      textDate = itemView.findViewById(R.id.textDate);
      protectIcon = itemView.findViewById(R.id.image01);
      lockIcon = itemView.findViewById(R.id.image02);
      checkBox = itemView.findViewById(R.id.check01);
      colorIndicator = itemView.findViewById(R.id.colorIndicator);
      listBackgroundColor = itemView.findViewById(R.id.listBackgroundColor);
      cardContainer = itemView.findViewById(R.id.cardContainer);
    }
  }

  @NonNull
  @Override
  public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Any value other than VIEW_TYPE_GRID falls back to the list layout.
    int layoutResId = (viewType == VIEW_TYPE_GRID) 
        ? R.layout.fragment_note_items_grid 
        : R.layout.fragment_note_items;
    
    View view = inflater.inflate(layoutResId, parent, false);
    return new NoteViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
    // Helper order matters. setupTitle hides the icons and checkbox for "NULL" records before
    // setupIcons returns early for them, and handleEmptyItem runs late so it overrides what
    // earlier helpers made visible.
    NoteListCustomObject item = items.get(position);
    if (item == null) return;

    // Apply font size
    applyFontSize(holder);
    
    // Set checkbox for both view types
    setupCheckBox(holder, position);
    
    // Set title
    setupTitle(holder, item);
    
    // Set date
    setupDate(holder, item);
    
    // Set icons
    setupIcons(holder, item);
    
    // Set color indicator
    setupColorIndicator(holder, item);
    
    // Handle empty note case
    handleEmptyItem(holder, item);
    
    // Setup click listeners
    setupClickListeners(holder, position);
  }
  
  private void applyFontSize(NoteViewHolder holder) {
    try {
      // getFontSize maps the stored preference string to an array where index 0 is the title size
      // and index 1 is the date size. Both are applied in pixels, not sp. If anything throws, the
      // error is logged and the views keep their previous sizes.
      Float[] sizes = CommonUtils.getFontSize(context, preferenceFontsizeOutput);
      if (holder.textTitle != null) {
        holder.textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[0]);
      }
      if (holder.textDate != null) {
        holder.textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[1]);
      }
    } catch (Exception e) {
      Logger.e(LOG_TAG1, LOG_TAG2, e);
    }
  }
  
  /**
   * Setup CheckBox for both List and Grid view types
   * CheckBox is shown in both view modes for consistent selection UI
   */
  private void setupCheckBox(NoteViewHolder holder, int position) {
    // The old listener is removed before setChecked. Otherwise a recycled holder's listener, which
    // captured another position, would fire and change that other row's selection.
    if (holder.checkBox == null) return;
    
    // Clear previous listener
    holder.checkBox.setOnCheckedChangeListener(null);
    
    // Set checked state
    holder.checkBox.setChecked(selectedPositions.contains(position));
    
    // Set listener
    holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
      // Adding or removing an Integer in the set is idempotent, so a repeated check or uncheck
      // leaves the count unchanged.
      if (isChecked) {
        selectedPositions.add(position);
      } else {
        selectedPositions.remove(position);
      }
      
      // Notify selection change
      if (onSelectionChangedListener != null) {
        onSelectionChangedListener.onSelectionChanged(selectedPositions.size());
      }
    });
  }
  
  private void setupTitle(NoteViewHolder holder, NoteListCustomObject item) {
    if (holder.textTitle == null) return;
    
    String title = item.getData02();
    
    // A data02 value of exactly "NULL" marks a placeholder row, which shows the localized empty
    // text on one line.
    if (Objects.equals(title, "NULL")) {
      // Empty note
      holder.textTitle.setText(context.getString(R.string.text_empty));
      holder.textTitle.setSingleLine();
      if (holder.protectIcon != null) holder.protectIcon.setVisibility(View.GONE);
      if (holder.lockIcon != null) holder.lockIcon.setVisibility(View.GONE);
      if (holder.checkBox != null) holder.checkBox.setVisibility(View.GONE);
    } else {
      holder.textTitle.setText(title);
      // Undoes the placeholder's single-line mode, which a recycled view may still carry.
      holder.textTitle.setSingleLine(false);
      // Grid cards allow up to 3 title lines and list rows up to 2.
      holder.textTitle.setMaxLines(viewType == VIEW_TYPE_GRID ? 3 : 2);
      holder.textTitle.setTextColor(ContextCompat.getColor(context, R.color.note_text_primary));
      
      // Strikethrough when data07 is "Y"
      if ("Y".equals(item.getData07())) {
        // Only the strike-through bit is set or cleared, so other paint flags on a recycled view
        // are kept.
        holder.textTitle.setPaintFlags(holder.textTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      } else {
        holder.textTitle.setPaintFlags(holder.textTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
      }
      
      if (holder.checkBox != null) {
        holder.checkBox.setVisibility(View.VISIBLE);
      }
    }
  }
  
  @SuppressLint("SimpleDateFormat")
  private void setupDate(NoteViewHolder holder, NoteListCustomObject item) {
    if (holder.textDate == null) return;
    
    if (Objects.equals(item.getData02(), "NULL")) {
      holder.textDate.setVisibility(View.GONE);
      return;
    }
    
    holder.textDate.setVisibility(View.VISIBLE);
    
    String lang = CommonUtils.getLanguageCode(context);
    // Placeholder rows never reach this line because of the early return above.
    String prefix = preferenceDateViewKind.equals("1") ? "\u24d2 " : "\u24dc ";
    long timestamp = item.getData03();
    
    String dateText;
    // Grid mode uses a short month/day and time form. List mode adds the year and seconds, and has
    // separate patterns for Korean, English and other languages. data03 is passed as milliseconds
    // to DateFormat.format, which accepts a Number.
    if (viewType == VIEW_TYPE_GRID) {
      // Shorter format for grid
      if ("ko".equals(lang)) {
        dateText = new SimpleDateFormat("MM/dd a h:mm").format(timestamp);
      } else {
        dateText = new SimpleDateFormat("MM/dd h:mm a").format(timestamp);
      }
    } else {
      // Full format for list
      if ("ko".equals(lang)) {
        dateText = new SimpleDateFormat("yyyy-MM-dd (EEEE) a h:mm:ss").format(timestamp);
      } else if ("en".equals(lang)) {
        dateText = new SimpleDateFormat("E MMM dd yyyy a h:mm:ss").format(timestamp);
      } else {
        dateText = new SimpleDateFormat("E dd.MM.yyyy a h:mm:ss").format(timestamp);
      }
    }
    
    holder.textDate.setText(prefix + dateText);
    holder.textDate.setTextColor(ContextCompat.getColor(context, R.color.note_text_secondary));
  }
  
  private void setupIcons(NoteViewHolder holder, NoteListCustomObject item) {
    // Placeholder icons were already hidden in setupTitle.
    if (Objects.equals(item.getData02(), "NULL")) return;
    
    if (holder.protectIcon != null) {
      if ("Y".equals(item.getData06())) {
        holder.protectIcon.setImageResource(R.drawable.ic_verified_user_24px);
        holder.protectIcon.setColorFilter(ContextCompat.getColor(context, R.color.note_accent));
        holder.protectIcon.setVisibility(View.VISIBLE);
      } else {
        holder.protectIcon.setVisibility(View.GONE);
      }
    }
    
    // Lock icon
    if (holder.lockIcon != null) {
      if ("Y".equals(item.getData08())) {
        holder.lockIcon.setImageResource(R.drawable.ic_lock_24px);
        holder.lockIcon.setColorFilter(ContextCompat.getColor(context, R.color.note_primary_dark));
        holder.lockIcon.setVisibility(View.VISIBLE);
      } else {
        holder.lockIcon.setVisibility(View.GONE);
      }
    }
  }
  
  private void setupColorIndicator(NoteViewHolder holder, NoteListCustomObject item) {
    if (holder.colorIndicator == null) return;
    
    int color = ContextCompat.getColor(context, R.color.note_primary);
    String colorStr = item.getData04();
    
    // data04 is parsed as a decimal signed ARGB int. For example, "-65536" gives 0xFFFF0000, while
    // "-16777216" equals Color.BLACK and is swapped for the theme primary color. Empty, null or
    // non-numeric text keeps the theme primary color.
    if (colorStr != null && !colorStr.isEmpty()) {
      try {
        color = Integer.parseInt(colorStr);
        if (color == Color.BLACK) {
          color = ContextCompat.getColor(context, R.color.note_primary);
        }
      } catch (NumberFormatException e) {
        // use default
      }
    }
    
    if (viewType == VIEW_TYPE_GRID) {
      // Grid: top corners rounded
      float radius = dpToPx(1);
      GradientDrawable d = new GradientDrawable();
      d.setShape(GradientDrawable.RECTANGLE);
      d.setColor(color);
      // The eight values are x/y pairs for top-left, top-right, bottom-right and bottom-left. Only
      // the two top corners get the radius.
      d.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
      holder.colorIndicator.setBackground(d);
    } else {
      holder.colorIndicator.setBackgroundColor(color);
    }
  }
  
  private void handleEmptyItem(NoteViewHolder holder, NoteListCustomObject item) {
    String data02 = item.getData02();
    // This covers a null or empty data02, which is a different case from the "NULL" placeholder
    // text. It hides the date, icons and checkbox that earlier helpers may have shown.
    if (data02 == null || data02.isEmpty()) {
      if (holder.textDate != null) holder.textDate.setVisibility(View.GONE);
      if (holder.protectIcon != null) holder.protectIcon.setVisibility(View.GONE);
      if (holder.lockIcon != null) holder.lockIcon.setVisibility(View.GONE);
      if (holder.checkBox != null) holder.checkBox.setVisibility(View.GONE);
      if (holder.textTitle != null) holder.textTitle.setSingleLine(false);
    }
  }
  
  private void setupClickListeners(NoteViewHolder holder, int position) {
    NoteListCustomObject item = items.get(position);
    
    // Placeholder rows get their handlers removed and become non-clickable. A recycled holder
    // would otherwise keep handlers from a real note.
    if (Objects.equals(item.getData02(), "NULL")) {
      holder.itemView.setOnClickListener(null);
      holder.itemView.setOnLongClickListener(null);
      holder.itemView.setClickable(false);
      return;
    }
    
    holder.itemView.setClickable(true);
    
    // Click
    holder.itemView.setOnClickListener(v -> {
      // The listener field is read when the click happens, so a listener set after binding still
      // receives clicks.
      if (onItemClickListener != null) {
        onItemClickListener.onItemClick(position, item);
      }
    });
    
    // Long click
    holder.itemView.setOnLongClickListener(v -> {
      if (onItemLongClickListener != null) {
        onItemLongClickListener.onItemLongClick(position, item);
        // Returning true consumes the long press. With no listener set, false lets the event
        // continue as a normal press.
        return true;
      }
      return false;
    });
  }

  @Override
  public int getItemCount() {
    return items != null ? items.size() : 0;
  }
  
  /**
   * Update data with new list
   */
  @SuppressLint("NotifyDataSetChanged")
  public void updateData(ArrayList<NoteListCustomObject> newItems) {
    // Selection is cleared because the stored positions would point at unrelated rows in the new
    // list. The listener is then told the count is 0.
    this.items = newItems != null ? newItems : new ArrayList<>();
    this.selectedPositions.clear();
    notifyDataSetChanged();
    if (onSelectionChangedListener != null) {
      onSelectionChangedListener.onSelectionChanged(0);
    }
  }
  
  /**
   * Get item at position
   */
  public NoteListCustomObject getItem(int position) {
    // Returns null for an out-of-range position instead of throwing.
    if (position >= 0 && position < items.size()) {
      return items.get(position);
    }
    return null;
  }
  
  // === SELECTION METHODS ===
  
  /**
   * Select all items
   */
  @SuppressLint("NotifyDataSetChanged")
  public void selectAll() {
    selectedPositions.clear();
    for (int i = 0; i < items.size(); i++) {
      // Only non-placeholder rows are added, so the reported count can be smaller than
      // getItemCount.
      if (!Objects.equals(items.get(i).getData02(), "NULL")) {
        selectedPositions.add(i);
      }
    }
    notifyDataSetChanged();
    
    if (onSelectionChangedListener != null) {
      onSelectionChangedListener.onSelectionChanged(selectedPositions.size());
    }
  }
  
  /**
   * Deselect all items
   */
  @SuppressLint("NotifyDataSetChanged")
  public void deselectAll() {
    selectedPositions.clear();
    notifyDataSetChanged();
    
    if (onSelectionChangedListener != null) {
      onSelectionChangedListener.onSelectionChanged(0);
    }
  }
  
  /**
   * Check if item is selected
   */
  public boolean isSelected(int position) {
    return selectedPositions.contains(position);
  }
  
  /**
   * Get selected count
   */
  public int getSelectedCount() {
    return selectedPositions.size();
  }
  
  /**
   * Get selected positions
   */
  public Set<Integer> getSelectedPositions() {
    // Returns a copy, so callers cannot change the adapter's selection through it. The order of
    // this copy, and of the list version below, follows HashSet iteration and is not guaranteed to
    // be sorted.
    return new HashSet<>(selectedPositions);
  }
  
  /**
   * Get selected positions as list
   */
  public ArrayList<Integer> getSelectedPositionsList() {
    return new ArrayList<>(selectedPositions);
  }
  
  // === HELPER METHODS ===
  
  private float dpToPx(int dp) {
    // Multiplies by the display density, so 1dp at a density of 3.0 gives 3.0px.
    return dp * context.getResources().getDisplayMetrics().density;
  }
  
  // === LISTENER SETTERS ===
  
  public void setOnItemClickListener(OnItemClickListener listener) {
    this.onItemClickListener = listener;
  }

  public void setOnItemLongClickListener(OnItemLongClickListener listener) {
    this.onItemLongClickListener = listener;
  }
  
  public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
    this.onSelectionChangedListener = listener;
  }
  
  // === SETTINGS SETTERS ===
  
  public void setFontSize(String fontSize) {
    // The string is resolved through CommonUtils.getFontSize on every bind rather than being
    // cached here.
    this.preferenceFontsizeOutput = fontSize;
  }
  
  public void setDateViewKind(String kind) {
    this.preferenceDateViewKind = kind;
  }
}
