package dev.ide.lsp.impl;

import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers;
import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes;

import kotlin.collections.CollectionsKt;

import org.eclipse.lsp4j.CallHierarchyCapabilities;
import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.CodeActionCapabilities;
import org.eclipse.lsp4j.CodeActionKindCapabilities;
import org.eclipse.lsp4j.CodeActionLiteralSupportCapabilities;
import org.eclipse.lsp4j.CodeActionResolveSupportCapabilities;
import org.eclipse.lsp4j.CodeLensCapabilities;
import org.eclipse.lsp4j.CodeLensWorkspaceCapabilities;
import org.eclipse.lsp4j.ColorProviderCapabilities;
import org.eclipse.lsp4j.CompletionCapabilities;
import org.eclipse.lsp4j.CompletionItemCapabilities;
import org.eclipse.lsp4j.CompletionItemKindCapabilities;
import org.eclipse.lsp4j.CompletionItemResolveSupportCapabilities;
import org.eclipse.lsp4j.CompletionItemTag;
import org.eclipse.lsp4j.CompletionItemTagSupportCapabilities;
import org.eclipse.lsp4j.CompletionListCapabilities;
import org.eclipse.lsp4j.DefinitionCapabilities;
import org.eclipse.lsp4j.DiagnosticCapabilities;
import org.eclipse.lsp4j.DiagnosticWorkspaceCapabilities;
import org.eclipse.lsp4j.DiagnosticsTagSupport;
import org.eclipse.lsp4j.DidChangeWatchedFilesCapabilities;
import org.eclipse.lsp4j.DocumentHighlightCapabilities;
import org.eclipse.lsp4j.DocumentLinkCapabilities;
import org.eclipse.lsp4j.DocumentSymbolCapabilities;
import org.eclipse.lsp4j.ExecuteCommandCapabilities;
import org.eclipse.lsp4j.FileOperationsWorkspaceCapabilities;
import org.eclipse.lsp4j.FoldingRangeCapabilities;
import org.eclipse.lsp4j.FoldingRangeKindSupportCapabilities;
import org.eclipse.lsp4j.FoldingRangeSupportCapabilities;
import org.eclipse.lsp4j.FormattingCapabilities;
import org.eclipse.lsp4j.GeneralClientCapabilities;
import org.eclipse.lsp4j.HoverCapabilities;
import org.eclipse.lsp4j.ImplementationCapabilities;
import org.eclipse.lsp4j.InlayHintCapabilities;
import org.eclipse.lsp4j.InlayHintResolveSupportCapabilities;
import org.eclipse.lsp4j.InlayHintWorkspaceCapabilities;
import org.eclipse.lsp4j.LinkedEditingRangeCapabilities;
import org.eclipse.lsp4j.MarkdownCapabilities;
import org.eclipse.lsp4j.OnTypeFormattingCapabilities;
import org.eclipse.lsp4j.PrepareSupportDefaultBehavior;
import org.eclipse.lsp4j.PublishDiagnosticsCapabilities;
import org.eclipse.lsp4j.RangeFormattingCapabilities;
import org.eclipse.lsp4j.ReferencesCapabilities;
import org.eclipse.lsp4j.RegularExpressionsCapabilities;
import org.eclipse.lsp4j.RenameCapabilities;
import org.eclipse.lsp4j.SelectionRangeCapabilities;
import org.eclipse.lsp4j.SemanticTokensCapabilities;
import org.eclipse.lsp4j.SemanticTokensClientCapabilitiesRequests;
import org.eclipse.lsp4j.SemanticTokensClientCapabilitiesRequestsFull;
import org.eclipse.lsp4j.ShowDocumentCapabilities;
import org.eclipse.lsp4j.SignatureHelpCapabilities;
import org.eclipse.lsp4j.SignatureInformationCapabilities;
import org.eclipse.lsp4j.StaleRequestCapabilities;
import org.eclipse.lsp4j.SymbolCapabilities;
import org.eclipse.lsp4j.SymbolKindCapabilities;
import org.eclipse.lsp4j.SymbolTagSupportCapabilities;
import org.eclipse.lsp4j.SynchronizationCapabilities;
import org.eclipse.lsp4j.TextDocumentClientCapabilities;
import org.eclipse.lsp4j.TypeDefinitionCapabilities;
import org.eclipse.lsp4j.TypeHierarchyCapabilities;
import org.eclipse.lsp4j.WindowClientCapabilities;
import org.eclipse.lsp4j.WindowShowMessageRequestActionItemCapabilities;
import org.eclipse.lsp4j.WindowShowMessageRequestCapabilities;
import org.eclipse.lsp4j.WorkspaceClientCapabilities;
import org.eclipse.lsp4j.WorkspaceEditCapabilities;
import org.eclipse.lsp4j.WorkspaceSymbolResolveSupportCapabilities;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public final class LspClientCapabilities {

  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Seed per first character of an encoded string, used by decodeString
  private static final int[] KEY_SEEDS = {
      19, 166, 178, 236, 18, 216, 200, 101, 145, 78,
      105, 81, 173, 34, 39, 182, 4, 61, 234, 218,
      204, 29, 73, 196, 25, 53, 47, 239, 172, 1,
      187, 27, 203, 89, 249, 143, 179, 144, 147, 165,
      64, 23, 114, 156, 247, 242, 58, 154, 94, 83,
      215, 149, 195, 138, 232, 0, 132, 191, 152, 208,
      248, 82, 148, 222, 151, 123, 113, 7, 137, 243,
      14, 33, 11, 8, 135, 188, 207, 209, 185, 96,
      133, 212, 42, 237, 100, 211, 240, 127, 77, 85,
      111, 217, 68, 226, 124, 110, 49, 24, 250, 177,
      136, 106, 252, 88, 140, 60, 189, 130, 44, 65,
      21, 79, 155, 51, 108, 45, 197, 116, 246, 62,
      90, 69, 57, 36, 13, 206, 76, 74, 184, 6,
      244, 161, 150, 141, 157, 17, 75, 99, 181, 95,
      193, 46, 12, 214, 238, 48, 192, 20, 120, 40,
      112, 201, 194, 93, 174, 52, 180, 63, 122, 126,
      66, 169, 55, 131, 43, 107, 102, 117, 104, 80,
      37, 109, 233, 26, 32, 67, 119, 230, 128, 129,
      3, 10, 231, 183, 98, 121, 168, 70, 229, 30,
      190, 35, 224, 87, 125, 139, 210, 28, 91, 41,
      160, 202, 220, 54, 38, 146, 9, 205, 167, 16,
      199, 241, 221, 171, 245, 223, 235, 219, 15, 225,
      84, 97, 162, 71, 159, 92, 176, 227, 251, 5,
      56, 134, 103, 186, 198, 72, 118, 142, 175, 115,
      164, 254, 213, 228, 59, 31, 170, 255, 163, 153,
      86, 2, 253, 158, 22, 50
  };

  // Splits the two packed blocks into length-prefixed chunks and unmasks each chunk
  static {
    String[] strings = new String[58];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0002';
    int index = -1;
    int key = 112;
    boolean lastBlock = false;
    while (true) {
      index++;
      char[] chars = packed.substring(index, Math.min(index + chunkLength, packedLength)).toCharArray();
      int position = 0;
      while (position < chars.length) {
        int mask;
        switch (position % 7) {
          case 0:
            mask = 34;
            break;
          case 1:
            mask = 32;
            break;
          case 2:
            mask = 58;
            break;
          case 3:
            mask = 12;
            break;
          case 4:
            mask = 21;
            break;
          case 5:
            mask = 21;
            break;
          default:
            mask = 2;
            break;
        }
        chars[position] = (char) (chars[position] ^ (key ^ mask));
        position++;
      }
      strings[count++] = new String(chars).intern();
      index += chunkLength;
      if (index < packedLength) {
        chunkLength = packed.charAt(index);
        continue;
      }
      if (lastBlock) {
        break;
      }
      lastBlock = true;
      packed = "";
      packedLength = "".length();
      chunkLength = '\t';
      index = -1;
      key = 80;
    }
    encodedStrings = strings;
    decodedStrings = new String[58];
  }

  public static final ClientCapabilities createClientCapabilities() {
    ClientCapabilities capabilities = new ClientCapabilities(createWorkspaceCapabilities(), createTextDocumentCapabilities(), createWindowCapabilities(), null);
    GeneralClientCapabilities general = new GeneralClientCapabilities();
    general.setPositionEncodings(CollectionsKt.listOf(new String[]{decodeString(-14238, 19561), decodeString(-14240, 29734), decodeString(-14265, 30801)}));
    general.setRegularExpressions(new RegularExpressionsCapabilities(decodeString(-14237, 21), decodeString(-14214, -5308)));
    general.setStaleRequestSupport(new StaleRequestCapabilities(true, CollectionsKt.emptyList()));
    MarkdownCapabilities markdown = new MarkdownCapabilities(decodeString(-14251, 24596), decodeString(-14246, 3215));
    markdown.setAllowedTags(CollectionsKt.listOf(new String[]{decodeString(-14234, 1595), decodeString(-14219, 8721), decodeString(-14242, 13840), decodeString(-14210, -18241), decodeString(-14258, 409), decodeString(-14229, 27069), decodeString(-14227, 28497), decodeString(-14212, 22063), decodeString(-14217, 6502), decodeString(-14249, 27281), decodeString(-14266, -19159), decodeString(-14225, -15300), decodeString(-14250, 26332), decodeString(-14215, -26283), decodeString(-14216, 13899), "", decodeString(-14255, 31513), decodeString(-14224, -26886), decodeString(-14222, -21370), decodeString(-14267, -15585), "", decodeString(-14247, 29077), decodeString(-14241, 22960), decodeString(-14239, -17986), decodeString(-14230, -14453)}));
    general.setMarkdown(markdown);
    capabilities.setGeneral(general);
    return capabilities;
  }

  private static final WorkspaceClientCapabilities createWorkspaceCapabilities() {
    WorkspaceClientCapabilities workspace = new WorkspaceClientCapabilities();
    workspace.setApplyEdit(true);
    CodeLensWorkspaceCapabilities codeLens = new CodeLensWorkspaceCapabilities();
    codeLens.setRefreshSupport(true);
    workspace.setCodeLens(codeLens);
    workspace.setConfiguration(true);
    DiagnosticWorkspaceCapabilities diagnostics = new DiagnosticWorkspaceCapabilities();
    diagnostics.setRefreshSupport(true);
    workspace.setDiagnostics(diagnostics);
    DidChangeWatchedFilesCapabilities watchedFiles = new DidChangeWatchedFilesCapabilities();
    watchedFiles.setDynamicRegistration(true);
    watchedFiles.setRelativePatternSupport(true);
    workspace.setDidChangeWatchedFiles(watchedFiles);
    ExecuteCommandCapabilities executeCommand = new ExecuteCommandCapabilities();
    executeCommand.setDynamicRegistration(true);
    workspace.setExecuteCommand(executeCommand);
    FileOperationsWorkspaceCapabilities fileOperations = new FileOperationsWorkspaceCapabilities();
    fileOperations.setWillCreate(true);
    fileOperations.setWillDelete(true);
    fileOperations.setWillRename(true);
    fileOperations.setDidCreate(true);
    fileOperations.setDidDelete(true);
    fileOperations.setDidRename(true);
    workspace.setFileOperations(fileOperations);
    InlayHintWorkspaceCapabilities inlayHint = new InlayHintWorkspaceCapabilities();
    inlayHint.setRefreshSupport(true);
    workspace.setInlayHint(inlayHint);
    SymbolCapabilities symbol = new SymbolCapabilities();
    symbol.setDynamicRegistration(true);
    symbol.setSymbolKind(new SymbolKindCapabilities(CapabilityLists.symbolKinds));
    symbol.setResolveSupport(new WorkspaceSymbolResolveSupportCapabilities(CollectionsKt.listOf(decodeString(-14220, -5984))));
    workspace.setSymbol(symbol);
    WorkspaceEditCapabilities workspaceEdit = new WorkspaceEditCapabilities();
    workspaceEdit.setDocumentChanges(true);
    workspaceEdit.setNormalizesLineEndings(true);
    workspaceEdit.setResourceOperations(CollectionsKt.listOf(new String[]{decodeString(-14235, -23854), decodeString(-14231, -15952), decodeString(-14211, 4693)}));
    workspaceEdit.setFailureHandling(decodeString(-14232, 31771));
    workspaceEdit.setChangeAnnotationSupport(null);
    workspace.setWorkspaceEdit(workspaceEdit);
    workspace.setWorkspaceFolders(true);
    return workspace;
  }

  private static final TextDocumentClientCapabilities createTextDocumentCapabilities() {
    TextDocumentClientCapabilities textDocument = new TextDocumentClientCapabilities();
    CodeActionCapabilities codeAction = new CodeActionCapabilities();
    codeAction.setDynamicRegistration(true);
    codeAction.setResolveSupport(new CodeActionResolveSupportCapabilities(CollectionsKt.listOf(decodeString(-14213, 24555))));
    codeAction.setDataSupport(true);
    codeAction.setIsPreferredSupport(true);
    codeAction.setDisabledSupport(true);
    codeAction.setHonorsChangeAnnotations(true);
    CodeActionLiteralSupportCapabilities literalSupport = new CodeActionLiteralSupportCapabilities();
    CodeActionKindCapabilities codeActionKind = new CodeActionKindCapabilities();
    codeActionKind.setValueSet(CollectionsKt.listOf(new String[]{"", decodeString(-14244, 14890), decodeString(-14252, 31783), decodeString(-14271, 30163), decodeString(-14221, 28332), decodeString(-14270, -5494), decodeString(-14243, 28301), decodeString(-14223, 27965), decodeString(-14209, -3099)}));
    literalSupport.setCodeActionKind(codeActionKind);
    codeAction.setCodeActionLiteralSupport(literalSupport);
    textDocument.setCodeAction(codeAction);
    CodeLensCapabilities codeLens = new CodeLensCapabilities();
    codeLens.setDynamicRegistration(true);
    textDocument.setCodeLens(codeLens);
    CompletionCapabilities completion = new CompletionCapabilities();
    completion.setDynamicRegistration(true);
    CompletionItemCapabilities completionItem = new CompletionItemCapabilities();
    completion.setCompletionList(new CompletionListCapabilities(CollectionsKt.listOf(new String[]{decodeString(-14253, 2636), decodeString(-14226, -3197)})));
    completionItem.setCommitCharactersSupport(false);
    completion.setCompletionItemKind(new CompletionItemKindCapabilities(CapabilityLists.completionItemKinds));
    completion.setContextSupport(true);
    completionItem.setDeprecatedSupport(true);
    completionItem.setDocumentationFormat(CollectionsKt.listOf(new String[]{decodeString(-14269, -19250), decodeString(-14248, 21528)}));
    completionItem.setInsertReplaceSupport(true);
    completionItem.setLabelDetailsSupport(true);
    completionItem.setPreselectSupport(false);
    completionItem.setResolveSupport(new CompletionItemResolveSupportCapabilities(CollectionsKt.listOf(decodeString(-14272, -9812))));
    completionItem.setSnippetSupport(true);
    completionItem.setTagSupport(new CompletionItemTagSupportCapabilities(CollectionsKt.listOf(CompletionItemTag.Deprecated)));
    completion.setCompletionItem(completionItem);
    textDocument.setCompletion(completion);
    ColorProviderCapabilities colorProvider = new ColorProviderCapabilities();
    colorProvider.setDynamicRegistration(true);
    textDocument.setColorProvider(colorProvider);
    DefinitionCapabilities definition = new DefinitionCapabilities();
    definition.setDynamicRegistration(true);
    definition.setLinkSupport(true);
    textDocument.setDefinition(definition);
    DocumentHighlightCapabilities documentHighlight = new DocumentHighlightCapabilities();
    documentHighlight.setDynamicRegistration(true);
    textDocument.setDocumentHighlight(documentHighlight);
    DocumentLinkCapabilities documentLink = new DocumentLinkCapabilities();
    documentLink.setDynamicRegistration(true);
    documentLink.setTooltipSupport(true);
    textDocument.setDocumentLink(documentLink);
    DocumentSymbolCapabilities documentSymbol = new DocumentSymbolCapabilities();
    documentSymbol.setDynamicRegistration(true);
    documentSymbol.setHierarchicalDocumentSymbolSupport(true);
    documentSymbol.setSymbolKind(new SymbolKindCapabilities(CapabilityLists.symbolKinds));
    documentSymbol.setLabelSupport(true);
    documentSymbol.setTagSupport(new SymbolTagSupportCapabilities(CapabilityLists.symbolTags));
    textDocument.setDocumentSymbol(documentSymbol);
    FoldingRangeCapabilities foldingRange = new FoldingRangeCapabilities();
    foldingRange.setDynamicRegistration(true);
    foldingRange.setLineFoldingOnly(false);
    FoldingRangeKindSupportCapabilities foldingRangeKind = new FoldingRangeKindSupportCapabilities();
    foldingRangeKind.setValueSet(CollectionsKt.listOf(new String[]{decodeString(-14268, 5119), decodeString(-14245, -21573), decodeString(-14218, 22403)}));
    foldingRange.setFoldingRangeKind(foldingRangeKind);
    FoldingRangeSupportCapabilities foldingRangeSupport = new FoldingRangeSupportCapabilities();
    foldingRangeSupport.setCollapsedText(true);
    foldingRange.setFoldingRange(foldingRangeSupport);
    textDocument.setFoldingRange(foldingRange);
    FormattingCapabilities formatting = new FormattingCapabilities();
    formatting.setDynamicRegistration(true);
    textDocument.setFormatting(formatting);
    ImplementationCapabilities implementation = new ImplementationCapabilities();
    implementation.setDynamicRegistration(true);
    implementation.setLinkSupport(true);
    textDocument.setImplementation(implementation);
    LinkedEditingRangeCapabilities linkedEditingRange = new LinkedEditingRangeCapabilities();
    linkedEditingRange.setDynamicRegistration(true);
    textDocument.setLinkedEditingRange(linkedEditingRange);
    RangeFormattingCapabilities rangeFormatting = new RangeFormattingCapabilities();
    rangeFormatting.setDynamicRegistration(true);
    textDocument.setRangeFormatting(rangeFormatting);
    OnTypeFormattingCapabilities onTypeFormatting = new OnTypeFormattingCapabilities();
    onTypeFormatting.setDynamicRegistration(false);
    textDocument.setOnTypeFormatting(onTypeFormatting);
    HoverCapabilities hover = new HoverCapabilities();
    hover.setDynamicRegistration(true);
    hover.setContentFormat(CollectionsKt.listOf(new String[]{decodeString(-14236, -31680), decodeString(-14257, -10126)}));
    textDocument.setHover(hover);
    InlayHintCapabilities inlayHint = new InlayHintCapabilities();
    inlayHint.setDynamicRegistration(true);
    inlayHint.setResolveSupport(new InlayHintResolveSupportCapabilities(CollectionsKt.listOf(new String[]{decodeString(-14256, 21433), decodeString(-14228, -21622), decodeString(-14233, 4724)})));
    textDocument.setInlayHint(inlayHint);
    SelectionRangeCapabilities selectionRange = new SelectionRangeCapabilities();
    selectionRange.setDynamicRegistration(true);
    textDocument.setSelectionRange(selectionRange);
    ReferencesCapabilities references = new ReferencesCapabilities();
    references.setDynamicRegistration(true);
    textDocument.setReferences(references);
    SignatureHelpCapabilities signatureHelp = new SignatureHelpCapabilities();
    signatureHelp.setDynamicRegistration(true);
    signatureHelp.setContextSupport(true);
    SignatureInformationCapabilities signatureInformation = new SignatureInformationCapabilities();
    signatureInformation.setActiveParameterSupport(true);
    signatureInformation.setDocumentationFormat(CollectionsKt.listOf(new String[]{decodeString(-14257, -10126), decodeString(-14236, -31680)}));
    signatureHelp.setSignatureInformation(signatureInformation);
    textDocument.setSignatureHelp(signatureHelp);
    SynchronizationCapabilities synchronization = new SynchronizationCapabilities();
    synchronization.setDynamicRegistration(true);
    synchronization.setWillSave(true);
    synchronization.setDidSave(true);
    textDocument.setSynchronization(synchronization);
    TypeDefinitionCapabilities typeDefinition = new TypeDefinitionCapabilities();
    typeDefinition.setDynamicRegistration(true);
    typeDefinition.setLinkSupport(true);
    textDocument.setTypeDefinition(typeDefinition);
    DiagnosticCapabilities diagnostic = new DiagnosticCapabilities();
    diagnostic.setDynamicRegistration(true);
    diagnostic.setRelatedDocumentSupport(true);
    textDocument.setDiagnostic(diagnostic);
    PublishDiagnosticsCapabilities publishDiagnostics = new PublishDiagnosticsCapabilities();
    publishDiagnostics.setCodeDescriptionSupport(true);
    publishDiagnostics.setDataSupport(true);
    publishDiagnostics.setRelatedInformation(true);
    publishDiagnostics.setTagSupport(Either.forRight(new DiagnosticsTagSupport(CapabilityLists.diagnosticTags)));
    publishDiagnostics.setVersionSupport(true);
    textDocument.setPublishDiagnostics(publishDiagnostics);
    TypeHierarchyCapabilities typeHierarchy = new TypeHierarchyCapabilities();
    typeHierarchy.setDynamicRegistration(true);
    textDocument.setTypeHierarchy(typeHierarchy);
    CallHierarchyCapabilities callHierarchy = new CallHierarchyCapabilities();
    callHierarchy.setDynamicRegistration(true);
    textDocument.setCallHierarchy(callHierarchy);
    RenameCapabilities rename = new RenameCapabilities();
    rename.setDynamicRegistration(true);
    rename.setPrepareSupport(true);
    rename.setPrepareSupportDefaultBehavior(PrepareSupportDefaultBehavior.Identifier);
    rename.setHonorsChangeAnnotations(true);
    textDocument.setRename(rename);
    SemanticTokensCapabilities semanticTokens = new SemanticTokensCapabilities();
    semanticTokens.setDynamicRegistration(true);
    SemanticTokensClientCapabilitiesRequests requests = new SemanticTokensClientCapabilitiesRequests();
    SemanticTokensClientCapabilitiesRequestsFull full = new SemanticTokensClientCapabilitiesRequestsFull();
    full.setDelta(true);
    requests.setFull(Either.forRight(full));
    requests.setRange(Either.forLeft(false));
    semanticTokens.setRequests(requests);
    semanticTokens.setTokenTypes(SemanticTokenTypes.registeredNames());
    semanticTokens.setTokenModifiers(SemanticTokenModifiers.registeredNames());
    semanticTokens.setFormats(CollectionsKt.listOf(decodeString(-14254, 26388)));
    semanticTokens.setOverlappingTokenSupport(true);
    semanticTokens.setMultilineTokenSupport(true);
    semanticTokens.setServerCancelSupport(true);
    semanticTokens.setAugmentsSyntaxTokens(true);
    textDocument.setSemanticTokens(semanticTokens);
    return textDocument;
  }

  private static final WindowClientCapabilities createWindowCapabilities() {
    WindowClientCapabilities window = new WindowClientCapabilities();
    window.setWorkDoneProgress(true);
    ShowDocumentCapabilities showDocument = new ShowDocumentCapabilities();
    showDocument.setSupport(true);
    window.setShowDocument(showDocument);
    WindowShowMessageRequestCapabilities showMessage = new WindowShowMessageRequestCapabilities();
    WindowShowMessageRequestActionItemCapabilities messageActionItem = new WindowShowMessageRequestActionItemCapabilities();
    messageActionItem.setAdditionalPropertiesSupport(true);
    showMessage.setMessageActionItem(messageActionItem);
    window.setShowMessage(showMessage);
    return window;
  }

  // Decodes the string at the slot selected by id and caches the result
  private static String decodeString(int id, int key) {
    int index = (id ^ 0xffffc877) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index] == null ? new char[0] : encodedStrings[index].toCharArray();
      if (chars.length == 0) {
        return ""; // a blank table has no entry
      }
      int seed = KEY_SEEDS[chars[0] & 0xff];
      int evenKey = (key & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((key & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char) (chars[position] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        } else {
          chars[position] = (char) (chars[position] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }
}
