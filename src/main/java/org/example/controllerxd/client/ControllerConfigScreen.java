/*
 * Builds and runs a tabbed settings screen for gamepad controls. Its tabs cover general tuning,
 * core action bindings, vehicle bindings, bindings supplied by other mods, and per-binding
 * advanced options, and a preset sidebar is added on every tab. Almost every change of screen
 * state (tab, page, group filter, search, preset selection) goes through rebuildContent. That
 * method re-creates the tab row, the active tab's widgets, the sidebar and the Done button from
 * fields that outlive each rebuild, then fills button texts through updateLabels. Rebinding takes
 * two steps: a button stores a BindingTarget in waitingForBind, and later calls to m_86600_ poll
 * ControllerScreenBridge until an input arrives, write it into the matching ActionBinding and
 * save. Each edit is written through persist right after it is made, and again when the screen is
 * left through m_7379_.
 */
package org.example.controllerxd.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.example.controllerxd.core.GameProfile;
import org.lwjgl.glfw.GLFW;

public final class ControllerConfigScreen extends Screen {
    /**
     * Screen that m_7379_ switches back to when this one is left.
     */
    private final Screen parent;
    /**
     * Edited in place by every widget and written out through persist; it is also handed to the
     * store's load methods, after which labels and widgets are rebuilt from it.
     */
    private final ControllerClientConfig config;

    /**
     * Declaration order fixes the left-to-right order of the tab buttons built in addTabButtons.
     */
    private enum Tab {
        GENERAL("controllerxd.tab.general"),
        BINDINGS("controllerxd.tab.bindings"),
        VEHICLE("controllerxd.tab.vehicle"),
        MODS("controllerxd.tab.mods"),
        ADVANCED("controllerxd.tab.advanced");

        /**
         * Translation key for the tab's button text, resolved when the tab row is built.
         */
        private final String labelKey;

        Tab(String labelKey) {
            this.labelKey = labelKey;
        }
    }

    /**
     * Selects which slot of an ActionBinding a capture writes: PRIMARY comes from the bind rows of
     * the bindings, vehicle and mods tabs, SECONDARY only from the advanced tab's secondary
     * buttons.
     */
    private enum BindField {
        PRIMARY, SECONDARY
    }

    /**
     * Names one binding slot. Each instance built in this class has exactly one of action,
     * vehicleAction and modKey set, and applyCapturedBinding, clearCapturedBinding, the capture
     * prompt and advancedDisplay test them in that order.
     */
    private record BindingTarget(ControllerAction action, VehicleAction vehicleAction, String modKey, BindField field) {
    }

    /**
     * Bind buttons of the rows built for the current page, keyed by action; updateLabels walks
     * this and the other maps to set button text, and each tab builder clears the maps it fills
     * before refilling them.
     */
    private final EnumMap<ControllerAction, Button> bindingButtons = new EnumMap<>(ControllerAction.class);
    private final EnumMap<VehicleAction, Button> vehicleBindingButtons = new EnumMap<>(VehicleAction.class);
    /**
     * Mode and secondary-input buttons from the advanced tab, one map for each kind of target,
     * filled per visible row.
     */
    private final EnumMap<ControllerAction, Button> modeButtons = new EnumMap<>(ControllerAction.class);
    private final EnumMap<ControllerAction, Button> secondaryButtons = new EnumMap<>(ControllerAction.class);
    private final EnumMap<VehicleAction, Button> vehicleModeButtons = new EnumMap<>(VehicleAction.class);
    private final EnumMap<VehicleAction, Button> vehicleSecondaryButtons = new EnumMap<>(VehicleAction.class);
    /**
     * Mod binding keys in display order: discovered keys sorted by key, then configured keys whose
     * mod was not found, also sorted; refilled by refreshLoadedModKeys.
     */
    private final List<String> loadedModKeys = new ArrayList<>();
    /**
     * Display text per mod key; wherever a key is shown, the key itself is the fallback when no
     * label is stored.
     */
    private final Map<String, String> modLabels = new HashMap<>();
    private final Map<String, Button> modBindButtons = new HashMap<>();
    private final Map<String, Button> modModeButtons = new HashMap<>();
    private final Map<String, Button> modSecondaryButtons = new HashMap<>();
    /**
     * Preset files shown in the sidebar, refilled on every rebuild by refreshSavedPresets.
     */
    private final List<Path> savedPresetPaths = new ArrayList<>();

    /**
     * Slot awaiting a pad input, or null when no capture is pending; while it is set, m_86600_
     * polls for input and Escape unassigns the slot.
     */
    private BindingTarget waitingForBind;
    /**
     * Button fields are kept so updateLabels can set their text after the setting they show
     * changes; each stays null until the widget that owns it has been built once.
     */
    private Button profileButton;
    private Button invertYButton;
    private Button toggleSprintButton;
    private Button toggleCrouchButton;
    private Button miniatureVisibilityButton;
    private Button curveModeButton;
    private Button modsGroupButton;
    private Button advancedGroupButton;
    private EditBox modsSearchBox;
    private EditBox advancedSearchBox;
    private EditBox presetNameBox;
    /**
     * Starts on the general tab; this and the pages, filters and queries below keep their values
     * across rebuilds.
     */
    private Tab currentTab = Tab.GENERAL;
    /**
     * Applied search texts. They change only through the apply button, the clear button or Enter,
     * and the search boxes are recreated from them, so text typed but not applied is lost on the
     * next rebuild.
     */
    private String modsSearchQuery = "";
    private String advancedSearchQuery = "";
    /**
     * Group filter values: "all" or a key of the current tab's group map, reset to "all" when the
     * chosen group no longer exists.
     */
    private String modsGroupFilter = "all";
    private String advancedGroupFilter = "all";
    /**
     * Contents of the preset name box, kept here because the box is created anew on every rebuild
     * and refilled from this field.
     */
    private String presetNameDraft = "";
    /**
     * Message drawn near the bottom until statusUntilMs, a System.currentTimeMillis value set by
     * showStatus.
     */
    private String statusMessage;
    private long statusUntilMs;
    /**
     * Zero-based page indexes; each builder reassigns its page through Mth.m_14045_ with the
     * bounds 0 and pageCount - 1 before slicing its list.
     */
    private int bindingsPage;
    private int vehiclePage;
    private int modsPage;
    private int advancedPage;
    private int presetPage;
    /**
     * Preset file that the sidebar's rename, delete and load buttons and the Enter handler act on;
     * null when nothing is listed or right after a delete.
     */
    private Path selectedPresetPath;
    /**
     * Drag state for the player miniature; the offsets hold the pointer's distance from the stored
     * miniature position at press time, so the figure keeps its place relative to the pointer
     * instead of jumping onto it.
     */
    private boolean draggingMiniature;
    private double miniatureDragOffsetX;
    private double miniatureDragOffsetY;

    /**
     * Only stores its arguments and the translated title; every widget is created later in
     * rebuildContent.
     */
    public ControllerConfigScreen(Screen parent, ControllerClientConfig config) {
        super(Component.m_237115_("controllerxd.ui.title"));
        this.parent = parent;
        this.config = config;
    }

    /**
     * All layout lives in rebuildContent, so this override and every state change share one build
     * path.
     */
    @Override
    protected void m_7856_() {
        rebuildContent();
    }

    /**
     * Order matters here: refreshSavedPresets must run before buildPresetSidebar reads
     * savedPresetPaths, and updateLabels comes last because the builders create most buttons with
     * empty text and rely on it to fill them from config.
     */
    private void rebuildContent() {
        m_169413_();
        addTabButtons();
        refreshSavedPresets();

        switch (currentTab) {
            case GENERAL -> buildGeneralTab();
            case BINDINGS -> buildBindingsTab();
            case VEHICLE -> buildVehicleTab();
            case MODS -> buildModsTab();
            case ADVANCED -> buildAdvancedTab();
        }
        buildPresetSidebar();

        // The Done button sits centred 24 above the bottom edge and goes through m_7379_, which
        // saves and returns to parent.
        m_142416_(Button.m_253074_(Component.m_237115_("controllerxd.ui.done"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 75, f_96544_ - 24, 150, 20)
                .m_253136_());
        updateLabels();
    }

    /**
     * Adds one 62-wide button per Tab, 64 apart, starting 160 left of centre; with five tabs the
     * row runs from centre - 160 to centre + 158.
     */
    private void addTabButtons() {
        int x = f_96543_ / 2 - 160;
        for (Tab tab : Tab.values()) {
            m_142416_(Button.m_253074_(Component.m_237115_(tab.labelKey), b -> {
                        currentTab = tab;
                        // A pending capture is dropped on tab change, so the prompt never keeps
                        // waiting for a slot whose row is not on the new tab.
                        waitingForBind = null;
                        rebuildContent();
                    })
                    .m_252987_(x, 4, 62, 18)
                    .m_253136_());
            x += 64;
        }
    }

    /**
     * Sliders read their starting values from config only when constructed, which is why actions
     * that replace many values call rebuildContent afterwards. Rows are 24 apart from y 28, with
     * the left column at centre - 155 and the right at centre + 5.
     */
    private void buildGeneralTab() {
        int centerX = f_96543_ / 2;
        int top = 28;

        // Applies GameProfile.PAR_DEFAULT whatever profile is active; the rebuild is needed so the
        // sliders show the values the preset wrote.
        profileButton = Button.m_253074_(Component.m_237119_(), b -> {
                    config.applyPreset(GameProfile.PAR_DEFAULT);
                    updateLabels();
                    persist();
                    rebuildContent();
                })
                .m_252987_(centerX - 155, top, 200, 20)
                .m_253136_();
        m_142416_(profileButton);

        invertYButton = Button.m_253074_(Component.m_237119_(), b -> {
                    // Flips the stored flag, relabels the button to the new yes/no value, then
                    // saves.
                    config.setInvertY(!config.invertY());
                    updateLabels();
                    persist();
                })
                .m_252987_(centerX + 50, top, 105, 20)
                .m_253136_();
        m_142416_(invertYButton);

        // Each slider maps its range onto its 0..1 position, and when it reports a change it hands
        // the value to the config setter and saves; the mapping is in ValueSlider.
        m_142416_(new ValueSlider(centerX - 155, top + 24, 150, 20, tr("controllerxd.slider.look_sensitivity"), 0.8, 32.0, config.lookSensitivity(), config::setLookSensitivity));
        m_142416_(new ValueSlider(centerX + 5, top + 24, 150, 20, tr("controllerxd.slider.look_deadzone"), 0.0, 0.35, config.lookDeadzone(), config::setLookDeadzone));
        m_142416_(new ValueSlider(centerX - 155, top + 48, 150, 20, tr("controllerxd.slider.ads_sensitivity"), 0.25, 1.20, config.adsLookSensitivityMultiplier(), config::setAdsLookSensitivityMultiplier));
        m_142416_(new ValueSlider(centerX + 5, top + 48, 150, 20, tr("controllerxd.slider.move_deadzone"), 0.0, 0.35, config.moveDeadzone(), config::setMoveDeadzone));
        m_142416_(new ValueSlider(centerX - 155, top + 72, 150, 20, tr("controllerxd.slider.cursor_speed"), 6.0, 35.0, config.menuCursorSpeed(), config::setMenuCursorSpeed));
        m_142416_(new ValueSlider(centerX + 5, top + 72, 150, 20, tr("controllerxd.slider.trigger_threshold"), 0.15, 0.95, config.triggerThreshold(), config::setTriggerThreshold));
        // Aim assist moves in whole steps from 1 to 10 through IntValueSlider.
        m_142416_(new IntValueSlider(centerX - 155, top + 96, 150, 20, tr("controllerxd.slider.aim_assist"), 1, 10, config.aimAssistLevel(), config::setAimAssistLevel));

        m_142416_(Button.m_253074_(tc("controllerxd.ui.preset_bindings_only"), b -> {
                    // Re-applies only the current profile's bindings; no rebuild follows, so the
                    // sliders keep the values they were built with.
                    config.applyPresetBindings(config.profile());
                    persist();
                    updateLabels();
                })
                .m_252987_(centerX + 5, top + 96, 150, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(tc("controllerxd.ui.reset_camera_model"), b -> {
                    // Resets the camera model of the current profile, then rebuilds so the sliders
                    // pick up the values that changed.
                    config.applyPresetCameraModel(config.profile());
                    persist();
                    updateLabels();
                    rebuildContent();
                })
                .m_252987_(centerX - 155, top + 120, 310, 20)
                .m_253136_());
        // Shown only while the server enforces aim assist; the empty handler makes it a label
        // carrying the server's level.
        if (ControllerScreenBridge.isServerAimAssistEnforced()) {
            m_142416_(Button.m_253074_(tc("controllerxd.ui.server_aim_assist", ControllerScreenBridge.getServerAimAssistLevel()), b -> {
                    })
                    .m_252987_(centerX - 155, top + 144, 310, 20)
                    .m_253136_());
        }

        m_142416_(Button.m_253074_(tc("controllerxd.ui.save_preset"), b -> {
                    // With f_96541_ null the && short-circuits to false, so the failure message
                    // shows instead of a save being attempted.
                    boolean ok = f_96541_ != null && ControllerConfigStore.saveFullPreset(f_96541_.f_91069_.toPath(), config);
                    showStatus(ok ? tr("controllerxd.status.preset_saved") : tr("controllerxd.status.preset_save_failed"));
                })
                .m_252987_(centerX - 155, top + 168, 150, 20)
                .m_253136_());

        m_142416_(Button.m_253074_(tc("controllerxd.ui.load_preset"), b -> {
                    // Labels and widgets are rebuilt only on success; on failure the status
                    // reports that no full preset was found.
                    boolean ok = f_96541_ != null && ControllerConfigStore.loadFullPreset(f_96541_.f_91069_.toPath(), config);
                    if (ok) {
                        updateLabels();
                        rebuildContent();
                    }
                    showStatus(ok ? tr("controllerxd.status.preset_loaded") : tr("controllerxd.status.no_full_preset"));
                })
                .m_252987_(centerX + 5, top + 168, 150, 20)
                .m_253136_());

        m_142416_(Button.m_253074_(tc("controllerxd.ui.save_bindings"), b -> {
                    boolean ok = f_96541_ != null && ControllerConfigStore.saveBindingsPreset(f_96541_.f_91069_.toPath(), config);
                    showStatus(ok ? tr("controllerxd.status.bindings_saved") : tr("controllerxd.status.bindings_save_failed"));
                })
                .m_252987_(centerX - 155, top + 192, 150, 20)
                .m_253136_());

        m_142416_(Button.m_253074_(tc("controllerxd.ui.load_bindings"), b -> {
                    boolean ok = f_96541_ != null && ControllerConfigStore.loadBindingsPreset(f_96541_.f_91069_.toPath(), config);
                    if (ok) {
                        updateLabels();
                        rebuildContent();
                    }
                    showStatus(ok ? tr("controllerxd.status.bindings_loaded") : tr("controllerxd.status.no_bindings_preset"));
                })
                .m_252987_(centerX + 5, top + 192, 150, 20)
                .m_253136_());
    }

    /**
     * Lists every ControllerAction as one bind button per row, paged to fit, under a save/load row
     * that pushes the first binding row down to y 52.
     */
    private void buildBindingsTab() {
        int centerX = f_96543_ / 2;
        int y = 28;
        bindingButtons.clear();
        m_142416_(Button.m_253074_(tc("controllerxd.ui.save_bindings"), b -> {
                    boolean ok = f_96541_ != null && ControllerConfigStore.saveBindingsPreset(f_96541_.f_91069_.toPath(), config);
                    showStatus(ok ? tr("controllerxd.status.bindings_saved") : tr("controllerxd.status.bindings_save_failed"));
                })
                .m_252987_(centerX - 155, y, 150, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(tc("controllerxd.ui.load_bindings"), b -> {
                    boolean ok = f_96541_ != null && ControllerConfigStore.loadBindingsPreset(f_96541_.f_91069_.toPath(), config);
                    if (ok) {
                        updateLabels();
                        rebuildContent();
                    }
                    showStatus(ok ? tr("controllerxd.status.bindings_loaded") : tr("controllerxd.status.no_bindings_preset"));
                })
                .m_252987_(centerX + 5, y, 150, 20)
                .m_253136_());
        y += 24;
        var actions = List.of(ControllerAction.values());
        // Rows fill the space between y and 76 above the bottom at 22 each, at least one: with
        // f_96544_ 240 and y 52, (240 - 76 - 52) / 22 = 5 rows.
        int rowsPerPage = Math.max(1, (f_96544_ - 76 - y) / 22);
        // Ceiling division gives the page count, at least 1 so an empty list still has a page 0;
        // 23 actions at 5 rows give ceil(4.6) = 5 pages.
        int pageCount = Math.max(1, (int) Math.ceil((double) actions.size() / rowsPerPage));
        // Reassigned before use, so a page left over from a taller layout, or a pager step past
        // either end, is passed through Mth.m_14045_ with the bounds 0 and pageCount - 1.
        bindingsPage = Mth.m_14045_(bindingsPage, 0, pageCount - 1);
        // start and end slice the list; in the example above, page 4 covers indexes 20 to 22,
        // because end is capped at the list size.
        int start = bindingsPage * rowsPerPage;
        int end = Math.min(actions.size(), start + rowsPerPage);

        for (int i = start; i < end; i++) {
            ControllerAction action = actions.get(i);
            // Movement is fixed to the left stick and cannot be rebound
            boolean editable = !isMovementAction(action);
            Button bindButton = Button.m_253074_(Component.m_237119_(), b -> {
                        // Movement rows never start a capture, whatever f_93623_ is set to below.
                        if (!editable) {
                            return;
                        }
                        waitingForBind = new BindingTarget(action, null, null, BindField.PRIMARY);
                        updateLabels();
                    })
                    .m_252987_(centerX - 155, y, 310, 20)
                    .m_253136_();
            bindButton.f_93623_ = editable;
            bindingButtons.put(action, bindButton);
            m_142416_(bindButton);
            y += 22;
        }
        // The pager steps bindingsPage by one and rebuilds; bounding the page is left to the
        // reassignment above on the next build.
        addPagerControls(centerX, f_96544_ - 48, bindingsPage, pageCount, () -> bindingsPage--, () -> bindingsPage++);
    }

    /**
     * Same paging as the bindings tab but without the save/load row, so rows start at y 28;
     * f_96544_ 240 fits (240 - 76 - 28) / 22 = 6 rows. Vehicle actions have no movement exception,
     * so every row can start a capture.
     */
    private void buildVehicleTab() {
        int centerX = f_96543_ / 2;
        int y = 28;
        vehicleBindingButtons.clear();
        var actions = List.of(VehicleAction.values());
        int rowsPerPage = Math.max(1, (f_96544_ - 76 - y) / 22);
        int pageCount = Math.max(1, (int) Math.ceil((double) actions.size() / rowsPerPage));
        vehiclePage = Mth.m_14045_(vehiclePage, 0, pageCount - 1);
        int start = vehiclePage * rowsPerPage;
        int end = Math.min(actions.size(), start + rowsPerPage);
        for (int i = start; i < end; i++) {
            VehicleAction action = actions.get(i);
            Button bindButton = Button.m_253074_(Component.m_237119_(), b -> {
                        waitingForBind = new BindingTarget(null, action, null, BindField.PRIMARY);
                        updateLabels();
                    })
                    .m_252987_(centerX - 155, y, 310, 20)
                    .m_253136_();
            vehicleBindingButtons.put(action, bindButton);
            m_142416_(bindButton);
            y += 22;
        }
        addPagerControls(centerX, f_96544_ - 48, vehiclePage, pageCount, () -> vehiclePage--, () -> vehiclePage++);
    }

    /**
     * Lists mod binding keys filtered by group and search text, one bind button per row, under a
     * row holding the group button, the search box and the apply and clear buttons.
     */
    private void buildModsTab() {
        int centerX = f_96543_ / 2;
        int y = 28;
        modBindButtons.clear();
        refreshLoadedModKeys();
        // The LinkedHashMap's insertion order fixes the group cycle: "all" first, then each mod
        // group in the order its first key appears in loadedModKeys.
        Map<String, List<String>> byMod = new LinkedHashMap<>();
        byMod.put("all", new ArrayList<>(loadedModKeys));
        for (String key : loadedModKeys) {
            // Groups come from modGroupKey, so "mymod:jump" and "MyMod:dash" both land in "mymod".
            byMod.computeIfAbsent(modGroupKey(key), ignored -> new ArrayList<>()).add(key);
        }
        List<String> availableGroups = new ArrayList<>(byMod.keySet());
        // A filter whose group no longer exists falls back to "all", so the tab does not open on
        // an empty list.
        if (!availableGroups.contains(modsGroupFilter)) {
            modsGroupFilter = "all";
        }

        modsGroupButton = Button.m_253074_(Component.m_237119_(), b -> {
                    // Each press steps to the next group and returns to page 0, because the new
                    // group may have fewer pages.
                    modsGroupFilter = cycleFilter(availableGroups, modsGroupFilter);
                    modsPage = 0;
                    rebuildContent();
                })
                .m_252987_(centerX - 155, y, 100, 20)
                .m_253136_();
        m_142416_(modsGroupButton);

        modsSearchBox = new EditBox(
                f_96547_, centerX - 51, y, 150, 20, tc("controllerxd.ui.search_mods"));
        modsSearchBox.m_94144_(modsSearchQuery);
        modsSearchBox.m_94199_(48);
        m_142416_(modsSearchBox);
        m_142416_(Button.m_253074_(tc("controllerxd.ui.search_apply"), b -> {
                    // Stores the trimmed text and returns to page 0, since the old page may lie
                    // past the end of the filtered list.
                    modsSearchQuery = modsSearchBox.m_94155_().trim();
                    modsPage = 0;
                    rebuildContent();
                })
                .m_252987_(centerX + 103, y, 24, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(tc("controllerxd.ui.search_clear"), b -> {
                    modsSearchQuery = "";
                    modsPage = 0;
                    rebuildContent();
                })
                .m_252987_(centerX + 131, y, 24, 20)
                .m_253136_());
        y += 24;

        // Copied so the removeIf below leaves the lists in byMod unchanged; an unknown filter
        // yields an empty list.
        List<String> visibleKeys = new ArrayList<>(byMod.getOrDefault(modsGroupFilter, List.of()));
        // Matching is a case-insensitive substring test, with both sides lowered through
        // Locale.ROOT; a key is kept if either its display label or the raw key contains the
        // query, so "jet" keeps "mymod:jetpack" even when its label reads "Boost".
        String query = modsSearchQuery.toLowerCase(Locale.ROOT).trim();
        if (!query.isBlank()) {
            visibleKeys.removeIf(candidate -> {
                String display = modLabels.getOrDefault(candidate, candidate).toLowerCase(Locale.ROOT);
                return !display.contains(query) && !candidate.toLowerCase(Locale.ROOT).contains(query);
            });
        }

        int rowsPerPage = Math.max(1, (f_96544_ - 76 - y) / 22);
        int pageCount = Math.max(1, (int) Math.ceil((double) visibleKeys.size() / rowsPerPage));
        modsPage = Mth.m_14045_(modsPage, 0, pageCount - 1);
        int start = modsPage * rowsPerPage;
        int end = Math.min(visibleKeys.size(), start + rowsPerPage);

        for (int i = start; i < end; i++) {
            String key = visibleKeys.get(i);
            Button bindButton = Button.m_253074_(Component.m_237119_(), b -> {
                        waitingForBind = new BindingTarget(null, null, key, BindField.PRIMARY);
                        updateLabels();
                    })
                    .m_252987_(centerX - 155, y, 310, 20)
                    .m_253136_();
            modBindButtons.put(key, bindButton);
            m_142416_(bindButton);
            y += 22;
        }

        // With nothing to show, a button with an empty handler carries the no-mods message and no
        // pager is added.
        if (visibleKeys.isEmpty()) {
            m_142416_(Button.m_253074_(tc("controllerxd.ui.no_mod_supported"), b -> {
                    })
                    .m_252987_(centerX - 155, y, 310, 20)
                    .m_253136_());
        } else {
            addPagerControls(centerX, f_96544_ - 48, modsPage, pageCount, () -> modsPage--, () -> modsPage++);
        }
    }

    /**
     * Lists every target that can be rebound, with three controls per row: activation mode,
     * secondary input and hold time. Groups are core (ControllerAction without movement), vehicle,
     * and one group per mod prefix, while "all" holds every target in that same order.
     */
    private void buildAdvancedTab() {
        int centerX = f_96543_ / 2;
        int y = 28;
        modeButtons.clear();
        secondaryButtons.clear();
        vehicleModeButtons.clear();
        vehicleSecondaryButtons.clear();
        modModeButtons.clear();
        modSecondaryButtons.clear();
        refreshLoadedModKeys();
        Map<String, List<BindingTarget>> byGroup = new LinkedHashMap<>();
        byGroup.put("all", new ArrayList<>());
        byGroup.put("core", new ArrayList<>());
        byGroup.put("vehicle", new ArrayList<>());
        for (ControllerAction action : ControllerAction.values()) {
            // Movement actions are left out here too, matching the bindings tab where they cannot
            // be rebound.
            if (isMovementAction(action)) {
                continue;
            }
            BindingTarget target = new BindingTarget(action, null, null, BindField.PRIMARY);
            byGroup.get("core").add(target);
            byGroup.get("all").add(target);
        }
        for (VehicleAction action : VehicleAction.values()) {
            BindingTarget target = new BindingTarget(null, action, null, BindField.PRIMARY);
            byGroup.get("vehicle").add(target);
            byGroup.get("all").add(target);
        }
        for (String modKey : loadedModKeys) {
            BindingTarget target = new BindingTarget(null, null, modKey, BindField.PRIMARY);
            String modGroup = modGroupKey(modKey);
            // Mod targets join the group named by their prefix, created the first time that prefix
            // appears.
            byGroup.computeIfAbsent(modGroup, ignored -> new ArrayList<>()).add(target);
            byGroup.get("all").add(target);
        }
        List<String> groups = new ArrayList<>(byGroup.keySet());
        if (!groups.contains(advancedGroupFilter)) {
            advancedGroupFilter = "all";
        }

        advancedGroupButton = Button.m_253074_(Component.m_237119_(), b -> {
                    advancedGroupFilter = cycleFilter(groups, advancedGroupFilter);
                    advancedPage = 0;
                    rebuildContent();
                })
                .m_252987_(centerX - 155, y, 100, 20)
                .m_253136_();
        m_142416_(advancedGroupButton);

        advancedSearchBox = new EditBox(
                f_96547_, centerX - 51, y, 150, 20, tc("controllerxd.ui.search_advanced"));
        advancedSearchBox.m_94144_(advancedSearchQuery);
        advancedSearchBox.m_94199_(48);
        m_142416_(advancedSearchBox);
        m_142416_(Button.m_253074_(tc("controllerxd.ui.search_apply"), b -> {
                    advancedSearchQuery = advancedSearchBox.m_94155_().trim();
                    advancedPage = 0;
                    rebuildContent();
                })
                .m_252987_(centerX + 103, y, 24, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(tc("controllerxd.ui.search_clear"), b -> {
                    advancedSearchQuery = "";
                    advancedPage = 0;
                    rebuildContent();
                })
                .m_252987_(centerX + 131, y, 24, 20)
                .m_253136_());
        y += 24;

        List<BindingTarget> entries = new ArrayList<>(byGroup.getOrDefault(advancedGroupFilter, List.of()));
        String query = advancedSearchQuery.toLowerCase(Locale.ROOT).trim();
        if (!query.isBlank()) {
            // Search here matches only the text from advancedDisplay, whereas the mods tab also
            // matches raw keys.
            entries.removeIf(candidate -> !advancedDisplay(candidate).toLowerCase(Locale.ROOT).contains(query));
        }

        // Reserves 80 rather than 76 below the list: with f_96544_ 240 and y 52, (240 - 80 - 52) /
        // 22 = 4 rows.
        int rowsPerPage = Math.max(1, (f_96544_ - 80 - y) / 22);
        int pageCount = Math.max(1, (int) Math.ceil((double) entries.size() / rowsPerPage));
        advancedPage = Mth.m_14045_(advancedPage, 0, pageCount - 1);
        int start = advancedPage * rowsPerPage;
        int end = Math.min(entries.size(), start + rowsPerPage);

        for (int i = start; i < end; i++) {
            BindingTarget target = entries.get(i);
            String display = advancedDisplay(target);
            // The binding is looked up once per row and captured by the mode and hold handlers,
            // which change that object directly.
            ActionBinding binding = target.action != null ? config.actionBinding(target.action)
                    : target.vehicleAction != null ? config.vehicleBinding(target.vehicleAction)
                    : config.modBinding(target.modKey);

            Button modeButton = Button.m_253074_(Component.m_237119_(), b -> {
                        // Steps to the next ActivationMode in declaration order and wraps from the
                        // last back to the first: with four constants, ordinal 3 gives (3 + 1) % 4
                        // = 0.
                        ActivationMode[] modes = ActivationMode.values();
                        int next = (binding.mode().ordinal() + 1) % modes.length;
                        binding.setMode(modes[next]);
                        persist();
                        updateLabels();
                    })
                    .m_252987_(centerX - 155, y, 95, 20)
                    .m_253136_();
            // Putting the button in the map for its target kind is what lets updateLabels fill its
            // text.
            if (target.action != null) {
                modeButtons.put(target.action, modeButton);
            } else if (target.vehicleAction != null) {
                vehicleModeButtons.put(target.vehicleAction, modeButton);
            } else {
                modModeButtons.put(target.modKey, modeButton);
            }
            m_142416_(modeButton);

            Button secondaryButton = Button.m_253074_(Component.m_237119_(), b -> {
                        // Starts a capture for the secondary slot of this same target.
                        waitingForBind = new BindingTarget(target.action, target.vehicleAction, target.modKey, BindField.SECONDARY);
                        updateLabels();
                    })
                    .m_252987_(centerX - 58, y, 95, 20)
                    .m_253136_();
            if (target.action != null) {
                secondaryButtons.put(target.action, secondaryButton);
            } else if (target.vehicleAction != null) {
                vehicleSecondaryButtons.put(target.vehicleAction, secondaryButton);
            } else {
                modSecondaryButtons.put(target.modKey, secondaryButton);
            }
            m_142416_(secondaryButton);

            // Hold time in milliseconds from 80 to 650, rounded to an int: slider position 0.5
            // gives 80 + 570 * 0.5 = 365. The label is the target name cut to 14 characters plus a
            // short hold tag.
            m_142416_(new ValueSlider(centerX + 39, y, 116, 20,
                    abbreviate(display, 14) + " " + tr("controllerxd.ui.hold_short"), 80.0, 650.0, binding.holdMs(),
                    v -> binding.setHoldMs((int) Math.round(v))));

            y += 22;
        }
        addPagerControls(centerX, f_96544_ - 48, advancedPage, pageCount, () -> advancedPage--, () -> advancedPage++);
    }

    /**
     * Forwards to m_94120_ on whichever text boxes exist; then, if a capture is pending, asks
     * ControllerScreenBridge for the next input, passing the configured trigger threshold. Nothing
     * changes until a non-null input comes back, after which the input is stored, the wait ends,
     * the labels refresh and the config is saved.
     */
    @Override
    public void m_86600_() {
        if (modsSearchBox != null) {
            modsSearchBox.m_94120_();
        }
        if (advancedSearchBox != null) {
            advancedSearchBox.m_94120_();
        }
        if (presetNameBox != null) {
            presetNameBox.m_94120_();
        }
        if (waitingForBind != null) {
            PadInput captured = ControllerScreenBridge.captureNextBindInput(config.triggerThreshold());
            if (captured != null) {
                // applyCapturedBinding reads waitingForBind, so it must run before the field is
                // cleared.
                applyCapturedBinding(captured);
                waitingForBind = null;
                updateLabels();
                persist();
            }
        }
    }

    /**
     * Handles Escape while a capture is pending and Enter in the three text boxes; every other
     * key, including Escape with no capture pending, goes to the superclass.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape while waiting for input unassigns the binding
        if (waitingForBind != null && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Returning true keeps this Escape from reaching the superclass; the status line
            // confirms the slot was unassigned.
            clearCapturedBinding();
            waitingForBind = null;
            updateLabels();
            persist();
            showStatus(tr("controllerxd.status.unassigned"));
            return true;
        }
        // Enter or keypad Enter submits the focused text box
        if (presetNameBox != null && presetNameBox.m_93696_() && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            // The preset box is tested before the search boxes; only a box for which m_93696_
            // returns true takes the Enter.
            handlePresetNameSubmit();
            return true;
        }
        if (modsSearchBox != null && modsSearchBox.m_93696_() && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            // Same effect as pressing the mods tab's apply button.
            modsSearchQuery = modsSearchBox.m_94155_().trim();
            modsPage = 0;
            rebuildContent();
            return true;
        }
        if (advancedSearchBox != null && advancedSearchBox.m_93696_() && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            advancedSearchQuery = advancedSearchBox.m_94155_().trim();
            advancedPage = 0;
            rebuildContent();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Writes the captured input into the slot named by waitingForBind. config.actionBinding,
     * vehicleBinding or modBinding supplies the object that is changed, tested in that order, and
     * field picks the primary or secondary slot. Does nothing when no capture is pending.
     */
    private void applyCapturedBinding(PadInput captured) {
        if (waitingForBind == null) {
            return;
        }

        if (waitingForBind.action != null) {
            ActionBinding binding = config.actionBinding(waitingForBind.action);
            if (waitingForBind.field == BindField.PRIMARY) {
                binding.setPrimary(captured);
            } else {
                binding.setSecondary(captured);
            }
        } else if (waitingForBind.vehicleAction != null) {
            ActionBinding binding = config.vehicleBinding(waitingForBind.vehicleAction);
            if (waitingForBind.field == BindField.PRIMARY) {
                binding.setPrimary(captured);
            } else {
                binding.setSecondary(captured);
            }
        } else if (waitingForBind.modKey != null) {
            ActionBinding binding = config.modBinding(waitingForBind.modKey);
            if (waitingForBind.field == BindField.PRIMARY) {
                binding.setPrimary(captured);
            } else {
                binding.setSecondary(captured);
            }
        }
    }

    /**
     * Unassigns the pending slot: a primary becomes PadInput.NONE while a secondary becomes null;
     * primaryLabel and secondaryLabel show both as unassigned.
     */
    private void clearCapturedBinding() {
        if (waitingForBind == null) {
            return;
        }
        if (waitingForBind.action != null) {
            ActionBinding binding = config.actionBinding(waitingForBind.action);
            if (waitingForBind.field == BindField.PRIMARY) {
                binding.setPrimary(PadInput.NONE);
            } else {
                binding.setSecondary(null);
            }
            return;
        }
        if (waitingForBind.vehicleAction != null) {
            ActionBinding binding = config.vehicleBinding(waitingForBind.vehicleAction);
            if (waitingForBind.field == BindField.PRIMARY) {
                binding.setPrimary(PadInput.NONE);
            } else {
                binding.setSecondary(null);
            }
            return;
        }
        if (waitingForBind.modKey != null) {
            ActionBinding binding = config.modBinding(waitingForBind.modKey);
            if (waitingForBind.field == BindField.PRIMARY) {
                binding.setPrimary(PadInput.NONE);
            } else {
                binding.setSecondary(null);
            }
        }
    }

    /**
     * Draws the base screen, the sidebar title, the miniature, then the capture prompt and status
     * line near the bottom. The prompt is drawn 38 above the bottom edge and the status 50 above,
     * so both can show at once.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280056_(f_96547_, tr("controllerxd.sidebar.title"), 8, 20, 0xB9D8FF, false);
        renderMiniature(graphics, mouseX, mouseY);
        if (waitingForBind != null) {
            // Picks the prompt name the same way as advancedDisplay: action label, then vehicle
            // label, then mod label or raw key.
            String label = waitingForBind.action != null
                    ? waitingForBind.action.label()
                    : waitingForBind.vehicleAction != null ? waitingForBind.vehicleAction.label() : modLabels.getOrDefault(waitingForBind.modKey, waitingForBind.modKey);
            graphics.m_280137_(
                    f_96547_,
                    tr("controllerxd.ui.press_button_for") + ": " + label,
                    f_96543_ / 2,
                    f_96544_ - 38,
                    0xFFAA33
            );
        }
        // The message fades by time alone: showStatus sets the deadline 2200 ms ahead, and
        // statusMessage itself is never cleared.
        if (statusMessage != null && System.currentTimeMillis() < statusUntilMs) {
            graphics.m_280137_(f_96547_, statusMessage, f_96543_ / 2, f_96544_ - 50, 0x88FF88);
        }
    }

    /**
     * Draws the figure at the stored position passed through clampMiniX and clampMiniY, the same
     * bounds the drag uses, with the hint text 14 left of and 36 below that anchor. The two offset
     * arguments are the anchor minus the pointer, in x and in y.
     */
    private void renderMiniature(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!shouldRenderMiniature() || f_96541_ == null || f_96541_.f_91074_ == null) {
            return;
        }
        int x = Mth.m_14107_(clampMiniX(config.miniatureX()));
        int y = Mth.m_14107_(clampMiniY(config.miniatureY()));
        graphics.m_280056_(f_96547_, tr("controllerxd.ui.miniature_hint"), x - 14, y + 36, 0xD8E8FF, false);
        InventoryScreen.m_274545_(graphics, x, y, 28, x - mouseX, y - mouseY, f_96541_.f_91074_);
    }

    /**
     * Button 0 inside the miniature's hit box starts a drag and returns true so the press goes no
     * further; the offsets are measured from the raw stored position, while the move handler
     * bounds the result.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && shouldRenderMiniature() && isInsideMiniature(mouseX, mouseY)) {
            draggingMiniature = true;
            miniatureDragOffsetX = mouseX - config.miniatureX();
            miniatureDragOffsetY = mouseY - config.miniatureY();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Any release ends a drag, and the config is saved once here instead of on every pointer move.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        boolean wasDragging = draggingMiniature;
        draggingMiniature = false;
        if (wasDragging) {
            persist();
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * After super, and only during a drag with the miniature shown, the new position is the
     * pointer minus the press offset, passed through the bound helpers. Pressing at (100, 120)
     * with the figure at (90, 110) gives an offset of (10, 10), so moving to (300, 200) stores
     * (290, 190) before bounds.
     */
    @Override
    public void m_94757_(double mouseX, double mouseY) {
        super.m_94757_(mouseX, mouseY);
        if (!draggingMiniature || !shouldRenderMiniature()) {
            return;
        }
        config.setMiniatureX(clampMiniX(mouseX - miniatureDragOffsetX));
        config.setMiniatureY(clampMiniY(mouseY - miniatureDragOffsetY));
    }

    /**
     * Shared by drawing, the press handler and the move handler, so with the figure hidden no drag
     * can start or continue.
     */
    private boolean shouldRenderMiniature() {
        return config.showPlayerMiniature()
                && f_96541_ != null
                && f_96541_.f_91073_ != null
                && f_96541_.f_91074_ != null;
    }

    /**
     * Hit box from 16 left to 16 right of the anchor and from 32 above to 12 below it, using the
     * same anchor as renderMiniature: an anchor of (100, 150) accepts x 84..116 and y 118..162.
     */
    private boolean isInsideMiniature(double mouseX, double mouseY) {
        int x = Mth.m_14107_(clampMiniX(config.miniatureX()));
        int y = Mth.m_14107_(clampMiniY(config.miniatureY()));
        return mouseX >= x - 16 && mouseX <= x + 16 && mouseY >= y - 32 && mouseY <= y + 12;
    }

    /**
     * Bounds are 18 and f_96543_ - 18, for example 18 to 382 when f_96543_ is 400.
     */
    private double clampMiniX(double x) {
        return Mth.m_14008_(x, 18.0, f_96543_ - 18.0);
    }

    /**
     * Bounds are 48 and f_96544_ - 64, so the hint drawn 36 below the anchor stays at least 28
     * above the bottom edge.
     */
    private double clampMiniY(double y) {
        return Mth.m_14008_(y, 48.0, f_96544_ - 64.0);
    }

    /**
     * Saves before switching back to parent; with f_96541_ null, neither the save nor the switch
     * happens.
     */
    @Override
    public void m_7379_() {
        persist();
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }

    /**
     * Sets the text of every tracked button from the current config and capture state; the slot
     * awaiting input gets a short "press" tag on its button. The null checks cover button fields
     * whose widget has not been built yet.
     */
    private void updateLabels() {
        if (profileButton != null) {
            // Always shows the default-preset text, matching the button's single action.
            profileButton.m_93666_(tc("controllerxd.ui.preset_default"));
        }
        if (invertYButton != null) {
            invertYButton.m_93666_(tc("controllerxd.ui.invert_y", yesNo(config.invertY())));
        }
        if (toggleSprintButton != null) {
            toggleSprintButton.m_93666_(tc("controllerxd.ui.toggle_sprint", yesNo(config.toggleSprint())));
        }
        if (toggleCrouchButton != null) {
            toggleCrouchButton.m_93666_(tc("controllerxd.ui.toggle_crouch", yesNo(config.toggleCrouch())));
        }
        if (miniatureVisibilityButton != null) {
            miniatureVisibilityButton.m_93666_(tc("controllerxd.ui.toggle_miniature", yesNo(config.showPlayerMiniature())));
        }
        if (curveModeButton != null) {
            curveModeButton.m_93666_(tc("controllerxd.ui.button_curve_mode", config.progressiveButtonCurve() ? tr("controllerxd.ui.curve_progressive") : tr("controllerxd.ui.curve_linear")));
        }
        if (modsGroupButton != null) {
            modsGroupButton.m_93666_(tc("controllerxd.ui.mod_group", groupDisplay(modsGroupFilter)));
        }
        if (advancedGroupButton != null) {
            advancedGroupButton.m_93666_(tc("controllerxd.ui.advanced_group", groupDisplay(advancedGroupFilter)));
        }

        for (var entry : bindingButtons.entrySet()) {
            ControllerAction action = entry.getKey();
            ActionBinding binding = config.actionBinding(action);
            String primary = actionPrimaryLabel(action, binding);
            // Movement rows never show the waiting tag, since they cannot start a capture.
            String suffix = !isMovementAction(action)
                    && waitingForBind != null
                    && waitingForBind.action == action
                    && waitingForBind.field == BindField.PRIMARY
                    ? " <" + tr("controllerxd.ui.press_short") + ">"
                    : "";
            // Built as literal text, so the action and input labels appear as given, not looked up
            // as translation keys.
            entry.getValue().m_93666_(Component.m_237113_(action.label() + ": " + primary + suffix));
        }

        for (var entry : vehicleBindingButtons.entrySet()) {
            VehicleAction action = entry.getKey();
            ActionBinding binding = config.vehicleBinding(action);
            String primary = primaryLabel(binding);
            String suffix = waitingForBind != null
                    && waitingForBind.vehicleAction == action
                    && waitingForBind.field == BindField.PRIMARY
                    ? " <" + tr("controllerxd.ui.press_short") + ">"
                    : "";
            entry.getValue().m_93666_(Component.m_237113_(action.label() + ": " + primary + suffix));
        }

        for (var entry : modeButtons.entrySet()) {
            ActionBinding binding = config.actionBinding(entry.getKey());
            // Names are cut to 12 characters so the name and the mode fit together in the 95-wide
            // button.
            entry.getValue().m_93666_(Component.m_237113_(abbreviate(entry.getKey().label(), 12) + " " + modeLabel(binding.mode())));
        }
        for (var entry : secondaryButtons.entrySet()) {
            ControllerAction action = entry.getKey();
            ActionBinding binding = config.actionBinding(action);
            String label = secondaryLabel(binding);
            String suffix = waitingForBind != null
                    && waitingForBind.action == action
                    && waitingForBind.field == BindField.SECONDARY
                    ? " <" + tr("controllerxd.ui.press_short") + ">"
                    : "";
            entry.getValue().m_93666_(Component.m_237113_(tr("controllerxd.ui.secondary_btn") + ": " + label + suffix));
        }
        for (var entry : vehicleModeButtons.entrySet()) {
            ActionBinding binding = config.vehicleBinding(entry.getKey());
            entry.getValue().m_93666_(Component.m_237113_(abbreviate(entry.getKey().label(), 12) + " " + modeLabel(binding.mode())));
        }
        for (var entry : vehicleSecondaryButtons.entrySet()) {
            VehicleAction action = entry.getKey();
            ActionBinding binding = config.vehicleBinding(action);
            String label = secondaryLabel(binding);
            String suffix = waitingForBind != null
                    && waitingForBind.vehicleAction == action
                    && waitingForBind.field == BindField.SECONDARY
                    ? " <" + tr("controllerxd.ui.press_short") + ">"
                    : "";
            entry.getValue().m_93666_(Component.m_237113_(tr("controllerxd.ui.secondary_btn") + ": " + label + suffix));
        }

        for (var entry : modBindButtons.entrySet()) {
            ActionBinding binding = config.modBinding(entry.getKey());
            String display = modLabels.getOrDefault(entry.getKey(), entry.getKey());
            String primary = primaryLabel(binding);
            // Mod keys are Strings, so they are compared with equals, where the enum targets above
            // use ==.
            String suffix = waitingForBind != null
                    && entry.getKey().equals(waitingForBind.modKey)
                    && waitingForBind.field == BindField.PRIMARY
                    ? " <" + tr("controllerxd.ui.press_short") + ">"
                    : "";
            entry.getValue().m_93666_(Component.m_237113_(display + ": " + primary + suffix));
        }
        for (var entry : modModeButtons.entrySet()) {
            ActionBinding binding = config.modBinding(entry.getKey());
            String shortLabel = abbreviate(modLabels.getOrDefault(entry.getKey(), entry.getKey()), 12);
            entry.getValue().m_93666_(Component.m_237113_(shortLabel + " " + modeLabel(binding.mode())));
        }
        for (var entry : modSecondaryButtons.entrySet()) {
            ActionBinding binding = config.modBinding(entry.getKey());
            String label = secondaryLabel(binding);
            String suffix = waitingForBind != null
                    && entry.getKey().equals(waitingForBind.modKey)
                    && waitingForBind.field == BindField.SECONDARY
                    ? " <" + tr("controllerxd.ui.press_short") + ">"
                    : "";
            entry.getValue().m_93666_(Component.m_237113_(tr("controllerxd.ui.secondary_btn") + ": " + label + suffix));
        }
    }

    /**
     * All saving goes through here, into the directory given by f_96541_.f_91069_; when f_96541_
     * is null nothing is written.
     */
    private void persist() {
        if (f_96541_ != null) {
            ControllerConfigStore.save(f_96541_.f_91069_.toPath(), config);
        }
    }

    /**
     * Refills loadedModKeys and modLabels from ModBindingCatalog sorted by key, then appends
     * configured keys that were not discovered, labelled with an unavailable tag. With f_96541_
     * null both stay empty, so configured mod bindings are not listed either.
     */
    private void refreshLoadedModKeys() {
        loadedModKeys.clear();
        modLabels.clear();
        if (f_96541_ == null) {
            return;
        }
        ModBindingCatalog.discoverActionLabels(f_96541_).entrySet()
                .stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> {
                    loadedModKeys.add(e.getKey());
                    modLabels.put(e.getKey(), e.getValue());
                });
        // Keep configured bindings whose mod is no longer present
        config.modBindings()
                .keySet()
                .stream()
                .sorted(Comparator.naturalOrder())
                .forEach(key -> {
                    // The containsKey test keeps a discovered key from being added a second time.
                    if (!modLabels.containsKey(key)) {
                        loadedModKeys.add(key);
                        modLabels.put(key, key + " (" + tr("controllerxd.ui.unavailable") + ")");
                    }
                });
    }

    /**
     * Text used for advanced-tab search and slider labels: the enum label, or for a mod target its
     * stored label with the key as fallback.
     */
    private String advancedDisplay(BindingTarget target) {
        if (target.action != null) {
            return target.action.label();
        }
        if (target.vehicleAction != null) {
            return target.vehicleAction.label();
        }
        return modLabels.getOrDefault(target.modKey, target.modKey);
    }

    /**
     * The group is the part before the first colon, lowercased: "Create:Wrench" gives "create". A
     * key with no colon, or one whose colon is at index 0, is used whole, lowercased.
     */
    private static String modGroupKey(String modActionKey) {
        int sep = modActionKey.indexOf(':');
        if (sep > 0) {
            return modActionKey.substring(0, sep).toLowerCase(Locale.ROOT);
        }
        return modActionKey.toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the entry after current and wraps: in [all, core, vehicle], "vehicle" at index 2
     * gives (2 + 1) % 3 = 0, "all". An unknown current counts as index 0 and so yields the second
     * entry, and an empty list gives "all".
     */
    private static String cycleFilter(List<String> filters, String current) {
        if (filters.isEmpty()) {
            return "all";
        }
        int index = Math.max(0, filters.indexOf(current));
        return filters.get((index + 1) % filters.size());
    }

    /**
     * Reloads the preset list from the store and, when it is empty, resets the selection, page and
     * name draft.
     */
    private void refreshSavedPresets() {
        savedPresetPaths.clear();
        if (f_96541_ == null) {
            return;
        }
        savedPresetPaths.addAll(ControllerConfigStore.listSavedPresets(f_96541_.f_91069_.toPath()));
        if (savedPresetPaths.isEmpty()) {
            selectedPresetPath = null;
            presetPage = 0;
            presetNameDraft = "";
            return;
        }

        Path previousSelection = selectedPresetPath;
        // Keeps the selection while its file is still listed, otherwise selects the first file.
        if (selectedPresetPath == null || !savedPresetPaths.contains(selectedPresetPath)) {
            selectedPresetPath = savedPresetPaths.get(0);
        }
        // The draft is refilled only when the selection changed or the draft is blank, so a name
        // being typed survives rebuilds.
        if (selectedPresetPath != null && (!selectedPresetPath.equals(previousSelection) || presetNameDraft.isBlank())) {
            presetNameDraft = editablePresetName(selectedPresetPath);
        }
        int rows = sidebarRowsPerPage();
        int pageCount = Math.max(1, (int) Math.ceil((double) savedPresetPaths.size() / rows));
        // presetPage is reassigned through Mth.m_14045_ with the bounds 0 and pageCount - 1, the
        // same bounds buildPresetSidebar applies again.
        presetPage = Mth.m_14045_(presetPage, 0, pageCount - 1);
    }

    /**
     * Stacks a column at x 6 from y 28: clear-all, name box, save, rename and delete, a page of
     * preset files, load, pager, four toggles and the curve slider. Rows are 18 high, and y
     * advances by 20 per row, or 22 after the rename/delete pair and after the pager.
     */
    private void buildPresetSidebar() {
        int panelX = 6;
        int panelY = 28;
        int panelWidth = sidebarWidth();
        int y = panelY;
        m_142416_(Button.m_253074_(tc("controllerxd.sidebar.clear_all"), b -> {
                    // Unassigns every binding at once through clearAllBindings, then saves and
                    // relabels.
                    clearAllBindings();
                    persist();
                    updateLabels();
                    showStatus(tr("controllerxd.status.all_unassigned"));
                })
                .m_252987_(panelX, y, panelWidth, 18)
                .m_253136_());
        y += 20;

        presetNameBox = new EditBox(f_96547_, panelX, y, panelWidth, 18, tc("controllerxd.sidebar.name_hint"));
        presetNameBox.m_94199_(40);
        presetNameBox.m_94144_(presetNameDraft);
        // The lambda passed to m_94151_ copies the box text into presetNameDraft, the field the
        // box is refilled from after a rebuild.
        presetNameBox.m_94151_(text -> presetNameDraft = text);
        m_142416_(presetNameBox);
        y += 20;

        m_142416_(Button.m_253074_(tc("controllerxd.sidebar.save_named"), b -> {
                    if (f_96541_ == null) {
                        return;
                    }
                    String name = readPresetNameInput();
                    // Blank names are refused before the store is called.
                    if (name.isBlank()) {
                        showStatus(tr("controllerxd.status.preset_name_required"));
                        return;
                    }
                    boolean ok = ControllerConfigStore.saveFullPresetNamed(f_96541_.f_91069_.toPath(), name, config);
                    showStatus(ok ? tr("controllerxd.status.preset_named_saved") : tr("controllerxd.status.preset_save_failed"));
                    if (ok) {
                        refreshSavedPresets();
                        rebuildContent();
                    }
                })
                .m_252987_(panelX, y, panelWidth, 18)
                .m_253136_());
        y += 20;

        // Rename and delete split the width, with the left part at least 36: panelWidth 213 gives
        // left (211) / 2 = 105 and right 213 - 105 - 2 = 106.
        int leftWidth = Math.max(36, (panelWidth - 2) / 2);
        int rightWidth = panelWidth - leftWidth - 2;
        Button rename = Button.m_253074_(tc("controllerxd.sidebar.rename_selected"), b -> {
                    if (selectedPresetPath == null) {
                        return;
                    }
                    String name = readPresetNameInput();
                    if (name.isBlank()) {
                        showStatus(tr("controllerxd.status.preset_name_required"));
                        return;
                    }
                    // renamePreset returns the new path, or null on failure; on success the
                    // selection and draft follow the renamed file.
                    Path renamed = ControllerConfigStore.renamePreset(selectedPresetPath, name);
                    boolean ok = renamed != null;
                    showStatus(ok ? tr("controllerxd.status.preset_renamed") : tr("controllerxd.status.preset_rename_failed"));
                    if (ok) {
                        selectedPresetPath = renamed;
                        presetNameDraft = editablePresetName(renamed);
                        refreshSavedPresets();
                        rebuildContent();
                    }
                })
                .m_252987_(panelX, y, leftWidth, 18)
                .m_253136_();
        // Rename, delete and load are built even with no selection, with f_93623_ set from whether
        // a selection exists.
        rename.f_93623_ = selectedPresetPath != null;
        m_142416_(rename);

        Button delete = Button.m_253074_(tc("controllerxd.sidebar.delete_selected"), b -> {
                    if (selectedPresetPath == null) {
                        return;
                    }
                    boolean ok = ControllerConfigStore.deletePreset(selectedPresetPath);
                    showStatus(ok ? tr("controllerxd.status.preset_deleted") : tr("controllerxd.status.preset_delete_failed"));
                    if (ok) {
                        // The deleted file can no longer be selected; refreshSavedPresets then
                        // selects the first remaining file, if any.
                        selectedPresetPath = null;
                        presetNameDraft = "";
                        refreshSavedPresets();
                        rebuildContent();
                    }
                })
                .m_252987_(panelX + leftWidth + 2, y, rightWidth, 18)
                .m_253136_();
        delete.f_93623_ = selectedPresetPath != null;
        m_142416_(delete);
        y += 22;

        int rows = sidebarRowsPerPage();
        int pageCount = Math.max(1, (int) Math.ceil((double) savedPresetPaths.size() / rows));
        presetPage = Mth.m_14045_(presetPage, 0, pageCount - 1);
        int start = presetPage * rows;
        int end = Math.min(savedPresetPaths.size(), start + rows);
        for (int i = start; i < end; i++) {
            final Path preset = savedPresetPaths.get(i);
            String fileName = editablePresetName(preset);
            boolean selected = preset.equals(selectedPresetPath);
            // The selected file gets a "> " marker, and names are cut to 16 characters.
            String label = (selected ? "> " : "") + abbreviate(fileName, 16);
            m_142416_(Button.m_253074_(Component.m_237113_(label), b -> {
                        selectedPresetPath = preset;
                        presetNameDraft = editablePresetName(preset);
                        rebuildContent();
                    })
                    .m_252987_(panelX, y, panelWidth, 18)
                    .m_253136_());
            y += 20;
        }
        if (savedPresetPaths.isEmpty()) {
            m_142416_(Button.m_253074_(tc("controllerxd.sidebar.empty"), b -> {
                    })
                    .m_252987_(panelX, y, panelWidth, 18)
                    .m_253136_());
            y += 20;
        } else {
            Button load = Button.m_253074_(tc("controllerxd.sidebar.load_selected"), b -> {
                        // Loads the selected file into config; only a successful load triggers the
                        // relabel and rebuild.
                        boolean ok = selectedPresetPath != null && ControllerConfigStore.loadPresetFromPath(selectedPresetPath, config);
                        if (ok) {
                            updateLabels();
                            rebuildContent();
                        }
                        showStatus(ok ? tr("controllerxd.status.preset_loaded") : tr("controllerxd.status.preset_load_failed"));
                    })
                    .m_252987_(panelX, y, panelWidth, 18)
                    .m_253136_();
            load.f_93623_ = selectedPresetPath != null;
            m_142416_(load);
            y += 20;
        }
        // Unlike addPagerControls, this pager sizes itself to panelWidth and keeps presetPage in
        // range on click with Math.max and Math.min.
        if (pageCount > 1) {
            Button prev = Button.m_253074_(Component.m_237113_("<"), b -> {
                        presetPage = Math.max(0, presetPage - 1);
                        rebuildContent();
                    })
                    .m_252987_(panelX, y, 22, 18)
                    .m_253136_();
            prev.f_93623_ = presetPage > 0;
            m_142416_(prev);
            m_142416_(Button.m_253074_(Component.m_237113_((presetPage + 1) + "/" + pageCount), b -> {
                    })
                    .m_252987_(panelX + 24, y, Math.max(10, panelWidth - 48), 18)
                    .m_253136_());
            Button next = Button.m_253074_(Component.m_237113_(">"), b -> {
                        presetPage = Math.min(pageCount - 1, presetPage + 1);
                        rebuildContent();
                    })
                    .m_252987_(panelX + panelWidth - 22, y, 22, 18)
                    .m_253136_();
            next.f_93623_ = presetPage < pageCount - 1;
            m_142416_(next);
            y += 22;
        }
        toggleSprintButton = Button.m_253074_(Component.m_237119_(), b -> {
                    config.setToggleSprint(!config.toggleSprint());
                    persist();
                    updateLabels();
                })
                .m_252987_(panelX, y, panelWidth, 18)
                .m_253136_();
        m_142416_(toggleSprintButton);
        y += 20;

        toggleCrouchButton = Button.m_253074_(Component.m_237119_(), b -> {
                    config.setToggleCrouch(!config.toggleCrouch());
                    persist();
                    updateLabels();
                })
                .m_252987_(panelX, y, panelWidth, 18)
                .m_253136_();
        m_142416_(toggleCrouchButton);
        y += 20;

        miniatureVisibilityButton = Button.m_253074_(Component.m_237119_(), b -> {
                    config.setShowPlayerMiniature(!config.showPlayerMiniature());
                    persist();
                    updateLabels();
                })
                .m_252987_(panelX, y, panelWidth, 18)
                .m_253136_();
        m_142416_(miniatureVisibilityButton);
        y += 20;

        curveModeButton = Button.m_253074_(Component.m_237119_(), b -> {
                    config.setProgressiveButtonCurve(!config.progressiveButtonCurve());
                    persist();
                    updateLabels();
                })
                .m_252987_(panelX, y, panelWidth, 18)
                .m_253136_();
        m_142416_(curveModeButton);
        y += 20;
        // Curve strength from 1.0 to 3.0, written to config and saved through the same ValueSlider
        // mapping as the general tab.
        m_142416_(new ValueSlider(panelX, y, panelWidth, 18, tr("controllerxd.slider.button_curve_strength"), 1.0, 3.0, config.buttonCurveStrength(), config::setButtonCurveStrength));
    }

    /**
     * Starts from a quarter of f_96543_ and passes it to Mth.m_14045_ with 90 and the smaller of
     * 220 and the space left of the central column (half of f_96543_ minus 170, at least 90). For
     * f_96543_ 854 that is a quarter of 213, a space of 257 and bounds 90 and 220.
     */
    private int sidebarWidth() {
        int spaceBeforeCenter = Math.max(90, (f_96543_ / 2) - 170);
        return Mth.m_14045_(f_96543_ / 4, 90, Math.min(220, spaceBeforeCenter));
    }

    /**
     * Preset files per sidebar page: (f_96544_ - 260) / 20, at least 2; f_96544_ 480 gives 11, and
     * anything below 320 gives 2.
     */
    private int sidebarRowsPerPage() {
        return Math.max(2, (f_96544_ - 260) / 20);
    }

    /**
     * Adds "<", a page counter and ">" on row y, only when there is more than one page. prev and
     * next change the tab's page field by one and the following rebuild bounds it again, and the
     * counter is a button with an empty handler showing page + 1 of pageCount.
     */
    private void addPagerControls(int centerX, int y, int page, int pageCount, Runnable prev, Runnable next) {
        if (pageCount <= 1) {
            return;
        }
        Button prevButton = Button.m_253074_(Component.m_237113_("<"), b -> {
                    prev.run();
                    rebuildContent();
                })
                .m_252987_(centerX - 155, y, 40, 18)
                .m_253136_();
        prevButton.f_93623_ = page > 0;
        m_142416_(prevButton);
        m_142416_(Button.m_253074_(Component.m_237113_((page + 1) + "/" + pageCount), b -> {
                })
                .m_252987_(centerX - 110, y, 220, 18)
                .m_253136_());
        Button nextButton = Button.m_253074_(Component.m_237113_(">"), b -> {
                    next.run();
                    rebuildContent();
                })
                .m_252987_(centerX + 115, y, 40, 18)
                .m_253136_();
        nextButton.f_93623_ = page < pageCount - 1;
        m_142416_(nextButton);
    }

    /**
     * Replaces any current message and restarts the 2200 ms window in which render draws it.
     */
    private void showStatus(String message) {
        this.statusMessage = message;
        this.statusUntilMs = System.currentTimeMillis() + 2200L;
    }

    /**
     * A string longer than maxChars keeps maxChars - 1 characters plus ".", so the result is
     * maxChars long: "Attack Target" with 12 becomes "Attack Targ.".
     */
    private static String abbreviate(String value, int maxChars) {
        if (value.length() <= maxChars) {
            return value;
        }
        return value.substring(0, Math.max(0, maxChars - 1)) + ".";
    }

    /**
     * The switch names every ActivationMode constant, since a switch expression on an enum without
     * a default must cover them all.
     */
    private static String modeLabel(ActivationMode mode) {
        return switch (mode) {
            case PRESS -> I18n.m_118938_("controllerxd.mode.press");
            case HOLD -> I18n.m_118938_("controllerxd.mode.hold");
            case DOUBLE_TAP -> I18n.m_118938_("controllerxd.mode.double_tap");
            case CHORD -> I18n.m_118938_("controllerxd.mode.chord");
        };
    }

    /**
     * Builds a translatable Component that carries format arguments, whereas tr resolves a key to
     * a String right away through I18n.
     */
    private static Component tc(String key, Object... args) {
        return Component.m_237110_(key, args);
    }

    private static String tr(String key) {
        return I18n.m_118938_(key);
    }

    private static String yesNo(boolean enabled) {
        return enabled ? I18n.m_118938_("controllerxd.common.yes") : I18n.m_118938_("controllerxd.common.no");
    }

    /**
     * Enter in the name box renames the selected preset when there is one, and otherwise saves the
     * config as a new named preset; the sidebar offers the two actions as separate buttons.
     */
    private void handlePresetNameSubmit() {
        if (f_96541_ == null) {
            return;
        }
        String name = readPresetNameInput();
        if (name.isBlank()) {
            showStatus(tr("controllerxd.status.preset_name_required"));
            return;
        }
        if (selectedPresetPath != null) {
            Path renamed = ControllerConfigStore.renamePreset(selectedPresetPath, name);
            boolean ok = renamed != null;
            showStatus(ok ? tr("controllerxd.status.preset_renamed") : tr("controllerxd.status.preset_rename_failed"));
            if (ok) {
                selectedPresetPath = renamed;
                presetNameDraft = editablePresetName(renamed);
                refreshSavedPresets();
                rebuildContent();
            }
            return;
        }
        boolean ok = ControllerConfigStore.saveFullPresetNamed(f_96541_.f_91069_.toPath(), name, config);
        showStatus(ok ? tr("controllerxd.status.preset_named_saved") : tr("controllerxd.status.preset_save_failed"));
        if (ok) {
            refreshSavedPresets();
            rebuildContent();
        }
    }

    /**
     * Every core and vehicle action is cleared, movement actions included, while mod bindings are
     * cleared only for keys already in config.modBindings(). Primaries become PadInput.NONE and
     * secondaries null.
     */
    private void clearAllBindings() {
        for (ControllerAction action : ControllerAction.values()) {
            ActionBinding binding = config.actionBinding(action);
            binding.setPrimary(PadInput.NONE);
            binding.setSecondary(null);
        }
        for (VehicleAction action : VehicleAction.values()) {
            ActionBinding binding = config.vehicleBinding(action);
            binding.setPrimary(PadInput.NONE);
            binding.setSecondary(null);
        }
        for (var entry : config.modBindings().entrySet()) {
            ActionBinding binding = entry.getValue();
            binding.setPrimary(PadInput.NONE);
            binding.setSecondary(null);
        }
    }

    /**
     * Stores the trimmed box text in presetNameDraft and returns it, falling back to trimming the
     * stored draft when no box exists.
     */
    private String readPresetNameInput() {
        if (presetNameBox != null) {
            presetNameDraft = presetNameBox.m_94155_().trim();
        } else {
            presetNameDraft = presetNameDraft.trim();
        }
        return presetNameDraft;
    }

    /**
     * Cuts a file name down to the part a user types: ".properties" is matched ignoring case, then
     * the "controllerxd-preset-" prefix and one "-full" or "-bindings" suffix are matched exactly.
     * "controllerxd-preset-night-full.properties" gives "night", and null gives "".
     */
    private static String editablePresetName(Path presetPath) {
        if (presetPath == null) {
            return "";
        }
        String fileName = presetPath.getFileName().toString();
        String base = fileName.toLowerCase(Locale.ROOT).endsWith(".properties")
                ? fileName.substring(0, Math.max(0, fileName.length() - ".properties".length()))
                : fileName;
        if (base.startsWith("controllerxd-preset-")) {
            base = base.substring("controllerxd-preset-".length());
        }
        if (base.endsWith("-full")) {
            base = base.substring(0, Math.max(0, base.length() - "-full".length()));
        } else if (base.endsWith("-bindings")) {
            base = base.substring(0, Math.max(0, base.length() - "-bindings".length()));
        }
        return base;
    }

    /**
     * A null binding, a null primary and PadInput.NONE all show as unassigned.
     */
    private String primaryLabel(ActionBinding binding) {
        if (binding == null || binding.primary() == null || binding.primary() == PadInput.NONE) {
            return tr("controllerxd.ui.unassigned");
        }
        return binding.primary().label();
    }

    /**
     * Movement actions show their fixed left-stick direction instead of a stored input.
     */
    private String actionPrimaryLabel(ControllerAction action, ActionBinding binding) {
        if (isMovementAction(action)) {
            return movementStickLabel(action);
        }
        return primaryLabel(binding);
    }

    /**
     * These four actions are tied to the left stick: they are never rebound, left out of the
     * advanced tab, and labelled by movementStickLabel.
     */
    private static boolean isMovementAction(ControllerAction action) {
        return action == ControllerAction.MOVE_FORWARD
                || action == ControllerAction.MOVE_BACKWARD
                || action == ControllerAction.MOVE_LEFT
                || action == ControllerAction.MOVE_RIGHT;
    }

    private static String movementStickLabel(ControllerAction action) {
        return switch (action) {
            case MOVE_FORWARD -> "LS ↑";
            case MOVE_BACKWARD -> "LS ↓";
            case MOVE_LEFT -> "LS ←";
            case MOVE_RIGHT -> "LS →";
            default -> "LS";
        };
    }

    /**
     * Same rule as primaryLabel, but with the short unassigned text used on the narrow
     * advanced-tab buttons.
     */
    private String secondaryLabel(ActionBinding binding) {
        if (binding == null || binding.secondary() == null || binding.secondary() == PadInput.NONE) {
            return tr("controllerxd.ui.unassigned_short");
        }
        return binding.secondary().label();
    }

    /**
     * The three built-in groups are translated; any other group shows its lowercased key.
     */
    private String groupDisplay(String rawGroup) {
        if ("all".equals(rawGroup)) {
            return tr("controllerxd.group.all");
        }
        if ("core".equals(rawGroup)) {
            return tr("controllerxd.group.core");
        }
        if ("vehicle".equals(rawGroup)) {
            return tr("controllerxd.group.vehicle");
        }
        return rawGroup;
    }

    /**
     * Keeps its value as a fraction of [min, max]: normalize gives (value - min) / (max - min) and
     * denormalize reverses it. Look sensitivity 4.7 in 0.8..32 starts at 3.9 / 31.2 = 0.125.
     */
    private final class ValueSlider extends AbstractSliderButton {
        private final String label;
        private final double min;
        private final double max;
        private final DoubleConsumer sink;

        private ValueSlider(int x, int y, int width, int height, String label, double min, double max, double value, DoubleConsumer sink) {
            super(x, y, width, height, Component.m_237119_(), normalize(value, min, max));
            this.label = label;
            this.min = min;
            this.max = max;
            this.sink = sink;
            // Called once so the label shows the starting value instead of the empty Component
            // passed to super.
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            double actual = denormalize(this.f_93577_, min, max);
            // Formatted with Locale.ROOT, so the two-decimal number uses a dot as separator in
            // every locale.
            this.m_93666_(Component.m_237113_(label + ": " + String.format(Locale.ROOT, "%.2f", actual)));
        }

        @Override
        protected void m_5697_() {
            // Hands the value to config through sink, then saves the whole config.
            this.sink.accept(denormalize(this.f_93577_, min, max));
            ControllerConfigScreen.this.persist();
        }

        private static double normalize(double value, double min, double max) {
            return (value - min) / (max - min);
        }

        private static double denormalize(double value, double min, double max) {
            return min + (max - min) * value;
        }
    }

    /**
     * Whole-number version: denormalizeInt rounds to the nearest int, so in 1..10 a position of
     * 0.5 gives round(5.5) = 6 and a starting value of 4 sits at 3 / 9. The label appends "/10" to
     * the value.
     */
    private final class IntValueSlider extends AbstractSliderButton {
        private final String label;
        private final int min;
        private final int max;
        private final IntConsumer sink;

        private IntValueSlider(int x, int y, int width, int height, String label, int min, int max, int value, IntConsumer sink) {
            super(x, y, width, height, Component.m_237119_(), normalize(value, min, max));
            this.label = label;
            this.min = min;
            this.max = max;
            this.sink = sink;
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            int actual = denormalizeInt(this.f_93577_, min, max);
            this.m_93666_(Component.m_237113_(label + ": " + actual + "/10"));
        }

        @Override
        protected void m_5697_() {
            // Hands the rounded value to config through sink, then saves the whole config.
            this.sink.accept(denormalizeInt(this.f_93577_, min, max));
            ControllerConfigScreen.this.persist();
        }

        private static double normalize(int value, int min, int max) {
            return (double) (value - min) / (max - min);
        }

        private static int denormalizeInt(double value, int min, int max) {
            return (int) Math.round(min + (max - min) * value);
        }
    }
}
