/*
 * Wires the Promela editor's viewer services: coloring per partition type, keyword content assist,
 * and a non-incremental reconciler that recomputes folding. Colors come from the plug-in
 * preference store, and the constructor registers a preference listener that dispose removes, so
 * each instance must be disposed with its editor.
 */
package org.um.feri.spin.rcp.editors;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;
import org.um.feri.spin.rcp.framework.Activator;

public class PromelaConfiguration extends SourceViewerConfiguration
{

  private PromelaTagScanner tagScanner = new PromelaTagScanner();

  private PromelaScanner scanner;

  private ColorManager colorManager;

  private PromelaEditor editor;
  
  private IPreferenceStore store = Activator.getDefault().getPreferenceStore();

  public PromelaConfiguration(ColorManager colorManager, PromelaEditor editor)
  {
    this.colorManager = colorManager;
    this.editor = editor;
    Activator.getDefault().getPluginPreferences()
        .addPropertyChangeListener(propertyChangeListener);
  }
    
  /**
   * These types must match the tokens PromelaPartitionScanner produces; the presentation
   * reconciler registers a damager/repairer for each.
   */
  public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
  {
    return new String[] { IDocument.DEFAULT_CONTENT_TYPE,
        PromelaPartitionScanner.PROMELA_COMMENT };
  }

  /**
   * Returns the scanner for all promela areas, initializing it lazily if
   * this was not done so far.
   */
  protected PromelaScanner getPromelaScanner()
  {
    if (scanner == null)
    {
        // The default color is read only when the scanner is first built, so it stays fixed for
        // this configuration's lifetime.
        RGB defaultColor = PreferenceConverter.getColor(store,
                "stringColorDefault");
      scanner = new PromelaScanner(colorManager);
      scanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(defaultColor))));
    }
    return scanner;
  }

  public IPresentationReconciler getPresentationReconciler(
      ISourceViewer sourceViewer)
  {
      // Unlike the default color, the comment color is read again each time a presentation
      // reconciler is requested.
      RGB commentColor = PreferenceConverter.getColor(store,
              "stringColorComments");
      
    PresentationReconciler reconciler = new PresentationReconciler();
    // One rule-based instance both finds damaged regions and recolors default-type text.
    DefaultDamagerRepairer dr = new DefaultDamagerRepairer(getPromelaScanner());
    reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
    reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

    // Comment partitions need no token rules: the whole partition gets one text attribute.
    NonRuleBasedDamagerRepairer ndr = new NonRuleBasedDamagerRepairer(
            new TextAttribute(colorManager.getColor(commentColor)));
        reconciler.setDamager(ndr, PromelaPartitionScanner.PROMELA_COMMENT);
        reconciler.setRepairer(ndr, PromelaPartitionScanner.PROMELA_COMMENT);

    return reconciler;
  }

  public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
  {
    ContentAssistant assistant = new ContentAssistant();
    // Registered only for the default content type, so assist offers nothing inside comment or
    // quoted-string partitions.
    assistant.setContentAssistProcessor(new PromelaCompletionProcessor(editor),
        IDocument.DEFAULT_CONTENT_TYPE);
    // With auto-insert on, a single matching proposal is inserted without showing the list.
    assistant.enableAutoInsert(true);
    return assistant;
  }
  
  public IReconciler getReconciler(ISourceViewer sourceViewer) {
      FoldingStrategy strategy = new FoldingStrategy();
      // The editor must be set before reconciling starts, because each folding pass posts its
      // positions to editor.updateFoldingStructure.
      strategy.setEditor(editor);
      // The false flag makes reconciling non-incremental, matching FoldingStrategy, which rescans
      // the whole document every pass.
      MonoReconciler reconciler = new MonoReconciler(strategy, false);

      return reconciler;
  }

  public void updateScanners() {       
      RGB tagColor = new RGB(111, 222, 32);
      tagScanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(tagColor))));
  }
  
  /**
   * Stops listening to the plug-in preferences (called when the editor is disposed)
   */
  public void dispose() {
      Activator.getDefault().getPluginPreferences()
          .removePropertyChangeListener(propertyChangeListener);
  }

  /**
   * Field initializers run before the constructor body, so this listener already exists when the
   * constructor registers it.
   */
  private final Preferences.IPropertyChangeListener propertyChangeListener = new Preferences.IPropertyChangeListener() {

      @Override
      public void propertyChange(Preferences.PropertyChangeEvent event) {
      }
  };
}
