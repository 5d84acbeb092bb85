/*
 * Holds the gui package's user-interface strings as public static fields that Eclipse NLS fills
 * from a resource bundle when the class loads. Each field's name is the key looked up in the
 * bundle, and code reads the field directly as a String. No value lives in this class; changing
 * text means editing the bundle files, while adding or renaming a key means changing both a field
 * here and the matching bundle entries.
 */
package com.valtano.gui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
   /**
    * NLS resolves this base name to messages.properties in the com/valtano/gui package, plus any
    * locale-specific variants, and picks the one that best fits the current locale.
    */
   private static final String BUNDLE_NAME = "com.valtano.gui.messages"; //$NON-NLS-1$

   /**
    * NLS assigns values by reflection, so every key field must stay public and static and must not
    * be final. A field with no matching bundle entry gets a placeholder message from NLS instead
    * of staying null, and a bundle entry with no field is reported as unused.
    */
   public static String                AbstractForm_ChangeTo;
   public static String                AbstractForm_Editable;
   public static String                AbstractForm_ReadOnly;
   public static String                AbstractForm_Showless;
   public static String                AbstractForm_ShowMore;

   /**
    * Keys are grouped by a prefix followed by an underscore; the prefix is part of the key, so
    * bundle entries must repeat it exactly.
    */
   public static String                AppEditorImpl_Cancel;

   public static String                AppEditorImpl_CancelRead;
   public static String                AppEditorImpl_Evalutate;
   public static String                AppEditorImpl_FileNotFound;
   public static String                AppEditorImpl_IfYouWithRegister;
   public static String                AppEditorImpl_ImportCanceledByUser;
   public static String                AppEditorImpl_NotFound;
   public static String                AppEditorImpl_NotFoundMessage;
   public static String                AppEditorImpl_NotFoundMessage2;
   public static String                AppEditorImpl_NotFoundPleaseLocate;
   public static String                AppEditorImpl_OK;
   public static String                AppEditorImpl_PleaseSelectFileResource;
   public static String                AppEditorImpl_PleaseSelectSingleResource;
   public static String                AppEditorImpl_Reading;
   public static String                AppEditorImpl_Refresh;
   public static String                AppEditorImpl_Register;
   public static String                AppEditorImpl_CopyBugReportToClipboard;
   public static String                AppEditorImpl_SettingUpProject;
   public static String                AppEditorImpl_Sorry;
   public static String                AppEditorImpl_UninstallingProject;

   /**
    * If a value holds {0}-style arguments, callers format it with NLS.bind; the field itself holds
    * only the raw pattern.
    */
   public static String                AppWindowActions_AboutSpace;
   public static String                AppWindowActions_CheatSheets;
   public static String                AppWindowActions_CurrentWorkspace;
   public static String                AppWindowActions_Edit;
   public static String                AppWindowActions_File;
   public static String                AppWindowActions_Help;
   public static String                AppWindowActions_HelpContents;
   public static String                AppWindowActions_LicenseInfo;
   public static String                AppWindowActions_Navigate;
   public static String                AppWindowActions_New;
   public static String                AppWindowActions_ProductDescription;
   public static String                AppWindowActions_Register;
   public static String                AppWindowActions_RegisterToCreateLicense;
   public static String                AppWindowActions_ShowsCurrentLicenses;
   public static String                AppWindowActions_ShowWelcome;
   public static String                AppWindowActions_Version;
   public static String                AppWindowActions_Workspace;

   public static String                BaseNodeEditor_NoEntries;

   public static String                BaseNodeForm_Description;
   public static String                BaseNodeForm_Name;

   /**
    * Numbered keys are ordinary keys like any other; the field and the bundle entry must use the
    * same digits, and adding one requires a matching entry.
    */
   public static String                BaseTypeNodeGuiHandler_0;
   public static String                BaseTypeNodeGuiHandler_1;
   public static String                BaseTypeNodeGuiHandler_2;
   public static String                BaseTypeNodeGuiHandler_3;
   public static String                BaseTypeNodeGuiHandler_4;
   public static String                BaseTypeNodeGuiHandler_5;
   public static String                BaseTypeNodeGuiHandler_Create;
   public static String                BaseTypeNodeGuiHandler_Help;
   public static String                BaseTypeNodeGuiHandler_New;
   public static String                BaseTypeNodeGuiHandler_Open;
   public static String                BaseTypeNodeGuiHandler_Properties;
   public static String                BaseTypeNodeGuiHandler_Reading;
   public static String                BaseTypeNodeGuiHandler_ReportToBrowser;
   public static String                BaseTypeNodeGuiHandler_ReportToFile;
   public static String                BaseTypeNodeGuiHandler_Validate;

   public static String                BrowserWindow_Address;
   public static String                BrowserWindow_Back;
   public static String                BrowserWindow_Forward;
   public static String                BrowserWindow_Go;
   public static String                BrowserWindow_Refresh;
   public static String                BrowserWindow_Stop;

   public static String                BugReportDialog_BugOccurred;
   public static String                BugReportDialog_CopyToClipboard;

   public static String                CompositeDialog_SaveToFile;

   public static String                DeleteStatusContextViewer_Inoperable;

   public static String                GuiUtils_BugReport;
   public static String                GuiUtils_CreateA;
   public static String                GuiUtils_Export;
   public static String                GuiUtils_OutputLength;
   public static String                GuiUtils_PlaftformDefault;
   public static String                GuiUtils_BugHelpLink;

   /**
    * getText in LabelAndContentProviderImpl appends this after a space to the display string of a
    * deleted node.
    */
   public static String                LabelAndContentProviderImpl_DeletedParen;

   public static String                LicenseKeyDialog_AfterKey;
   public static String                LicenseKeyDialog_LicenseRegistration;
   public static String                LicenseKeyDialog_RegistrationKey;
   public static String                LicenseKeyDialog_RequireProxy;

   public static String                NavigatorActionProvider_0;
   public static String                NavigatorActionProvider_1;
   public static String                NavigatorActionProvider_2;
   public static String                NavigatorActionProvider_3;
   public static String                NavigatorActionProvider_4;
   public static String                NavigatorActionProvider_5;
   public static String                NavigatorActionProvider_BuildingProjectProps;
   public static String                NavigatorActionProvider_RebuildProjectProps;
   public static String                NavigatorActionProvider_ValidateMembers;
   public static String                NavigatorActionProvider_Validating;
   public static String                NavigatorActionProvider_ValidatingMembers;

   public static String                NavigatorContentProvider_NoLongerExists;
   public static String                NavigatorContentProvider_Reading;
   public static String                NavigatorContentProvider_ReadOnlyParen;

   public static String                NavigatorDropAssistant_ReadingColon;

   public static String                NodePage_AllowDirMessage;
   public static String                NodePage_EnterName;
   public static String                NodePage_NoProjects;
   public static String                NodePage_PleaseSelectFolder;
   public static String                NodePage_SelectA;
   public static String                NodePage_SelectAFolder;
   public static String                NodePage_spaceName;

   public static String                NodeSelectDialog_Clear;

   public static String                OpenActionProvider_OpenWithMenu_label;
   public static String                OpenMainNodeHandler_OpenTransformerObject;

   public static String                PersistentPropertyDeleteParticipant_NotBuiltIn;
   public static String                PersistentPropertyDeleteParticipant_PersistentPropertyUndo;

   public static String                PropertiesEditorPanel_Add;
   public static String                PropertiesEditorPanel_Name;
   public static String                PropertiesEditorPanel_NewKey;
   public static String                PropertiesEditorPanel_NewValue;
   public static String                PropertiesEditorPanel_Remove;
   public static String                PropertiesEditorPanel_Value;

   public static String                PropertiesPage_EditProperties;

   public static String                PropertySheet_Properties;
   public static String                PropertySheet_PropertyChanges;

   public static String                RepositoryEditor_ProblemsSaveAs;
   public static String                RepositoryEditor_SaveCouldNotBeCompleted;

   public static String                ResourceAndContainerGroup_ProjectDoesNotExist;
   public static String                ResourceAndContainerGroup_SelectExistingObject;
   public static String                ResourceAndContainerGroup_SelectFolder;

   public static String                ResourceEditor_SelectA;
   public static String                ResourceEditor_SelectOnlyOne;
   public static String                ResourceEditor_SelectSomething;

   public static String                ResourceGroup_folderEmpty;
   public static String                ResourceGroup_nameExists;
   public static String                ResourceGroup_resource;

   public static String                ResourceMoveParticipant_CannotMove;
   public static String                ResourceMoveParticipant_NoElementAngleBrackets;

   public static String                ResourcePage_0;
   public static String                ResourcePage_PleaseSelectFolder;
   public static String                ResourcePage_ProjectNotRightType;
   public static String                ResourcePage_SpecifyAdditionalFolder;
   public static String                ResourcePage_SpecifyContainingProject;

   public static String                ResourceRenameParticipant_CannotRename;
   public static String                ResourceRenameParticipant_NoElementAngleBrackets;

   public static String                ResourceSelectDialog_Clear;

   /**
    * The ordering of fields in this class has no effect; NLS matches each one by name alone, so
    * keys may be added to any group.
    */
   public static String                SourcePage_0;
   public static String                SourcePage_A;
   public static String                SourcePage_10;
   public static String                SourcePage_11;
   public static String                SourcePage_12;
   public static String                SourcePage_13;
   public static String                SourcePage_B;

   public static String                SourcePage_5;
   public static String                SourcePage_6;
   public static String                SourcePage_7;
   public static String                SourcePage_8;
   public static String                SourcePage_9;

   public static String                ThemeServiceExtensionMgr_errorMultipleService;
   public static String                ThemeServiceExtensionMgr_errorLoading;

   public static String                TreeImpl_Expanding;
   public static String                TreeImpl_ExpandingSpace;

   public static String                RestApiNodeSourcePage_0;
   public static String                RestApiNodeSourcePage_1;
   public static String                RestApiNodeSourcePage_2;
   public static String                RestApiNodeSourcePage_3;
   public static String                RestApiNodeSourcePage_4;
   public static String                RestApiNodeSourcePage_5;
   public static String                AbstractBugSupportDialog_DontSend;
   public static String                AbstractBugSupportDialog_ErrorSending;
   public static String                AbstractBugSupportDialog_HideReport;
   public static String                AbstractBugSupportDialog_ImportantMessage;
   public static String                AbstractBugSupportDialog_Send;
   public static String                AbstractBugSupportDialog_ShowReport;
   public static String                AbstractBugSupportDialog_ThankYou;
   public static String                AbstractBugSupportDialog_ThankYouMore;
   public static String                AbstractBugSupportDialog_YourEmailAddress;
   public static String                InternetPreferencePage_Internet;
   public static String                InternetPreferencePage_ProxyHost;
   public static String                InternetPreferencePage_ProxyPort;
   public static String                LicenseKeyDialog_LicenseRegistrationFor;
   public static String                LoggerPreferencePage_LoggerContent;
   public static String                LoggerPreferencePage_LoggerDestination;
   public static String                SupportRequestDialog_HideDetails;
   public static String                SupportRequestDialog_NoDesc;
   public static String                SupportRequestDialog_PleaseEnterSupportRequest;
   public static String                SupportRequestDialog_ShowDetails;
   public static String                SupportRequestDialog_Subjet;
   public static String                SupportRequestDialog_SupportRequest;
   public static String                SupportRequestDialog_YourSupportRequest;
   public static String                SupportRequestDialog_supportRequest;
   public static String                WorspaceNodeSourcePage_0;
   public static String                WorspaceNodeSourcePage_1;
   public static String                WorspaceNodeSourcePage_2;
   public static String                WorspaceNodeSourcePage_3;
   public static String                WorspaceNodeSourcePage_4;
   public static String                WorspaceNodeSourcePage_5;

   /**
    * Runs once when the class is first loaded, before any field can be read, so every reader sees
    * the bundle values rather than null.
    */
   static
   {
      // initialize resource bundle
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
   }

   /**
    * The private constructor prevents instances; all access goes through the static fields.
    */
   private Messages()
   {
   }

}
