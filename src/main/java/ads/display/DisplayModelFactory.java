/*
 * Connects display ads to the generic parser: each parsed document becomes a DisplayModel, and
 * validation is handed, together with the renderer, to AdContainerContract.
 */
package ads.display;

import org.w3c.dom.Document;

import adparse.AdParser;
import adparse.AdRenderer;
import adparse.ParsedAd;

public class DisplayModelFactory extends AdParser {

  public DisplayModelFactory(AdRenderer renderer) {
    super(renderer);
  }

  @Override
  protected ParsedAd createModel(Document document) {
    return new DisplayModel(document);
  }

  @Override
  protected boolean validate(ParsedAd parsedAd, AdRenderer renderer) {
    return AdContainerContract.isValid(parsedAd, renderer);
  }
}
