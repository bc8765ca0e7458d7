package com.solleren.clusterfinder.desktop.hc;

import java.util.List;

import com.apporiented.algorithm.clustering.Cluster;

/**
 * Builds a hierarchical clustering from a square distance matrix whose rows and columns line up
 * with the names array by index.
 */
public interface ClusteringAlgorithm {

    /**
     *
     * @param distanceMatrix 距离矩阵
     * @param names 对象的名称
     * @param linkage 连接策略
     * @return  树的根节点
     */
    Cluster performClustering(double[][] distanceMatrix,
                              String[] names, LinkageStrategy linkage);

    /**
     * 加权聚类
     * Returns the root {@link Cluster} of the calculated tree.
     *
     * @param distanceMatrix
     *            The source distances
     * @param names
     *            Names associated with the distances
     * @param distance
     *            Distances
     * @param linkage
     *            The linkage to be used in clustering
     * @return The root {@link Cluster} to the calculated tree
     */
    Cluster performWeightedClustering(double[][] distanceMatrix, String[] names,
                                                 double distance[], LinkageStrategy linkage);

    /**
     * 平坦的聚类
     * Returns a flat list of clusters.
     *
     * @param distanceMatrix
     *            The distance matrix
     * @param names
     *            Names associated with the distance matrix
     * @param linkage
     *            The linkage to be used in clustering
     * @param keyPriorityFactor
     *            The key priority factor
     * @return The list of flat clusters
     */
    List<Cluster> performFlatClustering(double[][] distanceMatrix,
                                                   String[] names, LinkageStrategy linkage, Double keyPriorityFactor);

}
