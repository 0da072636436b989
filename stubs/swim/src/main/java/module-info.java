// Stand-in for the Swim runtime's module: structure, codec, Recon and agent packages.
module swim.recon {
    exports swim.structure;
    exports swim.codec;
    exports swim.recon;
    exports swim.api.agent;
}
