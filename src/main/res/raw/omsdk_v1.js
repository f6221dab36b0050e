// Open Measurement script placeholder: the measurement SDK is not bundled.
