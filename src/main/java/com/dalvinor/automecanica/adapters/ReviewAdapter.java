/*
 * Lists user reviews, each row showing the author's picture, first name, star rating, review text
 * and date. Rows are inflated from item_review and bound straight from the Review list passed to
 * the constructor. The adapter has no click handling.
 */
package com.dalvinor.automecanica.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Review;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {

    private List<Review> reviewList;

    public ReviewAdapter(List<Review> reviewList) {
        this.reviewList = reviewList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBind(reviewList.get(position));
    }

    @Override
    public int getItemCount() {
        return reviewList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView mImageUser;
        private TextView mNameUser;
        private TextView mDate;
        private AppCompatRatingBar mRating;
        private TextView mReview;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageUser = itemView.findViewById(R.id.circleImageView);
            mNameUser = itemView.findViewById(R.id.textViewNameUser);
            mRating = itemView.findViewById(R.id.mRate);
            mReview = itemView.findViewById(R.id.textViewReview);
            mDate = itemView.findViewById(R.id.textViewDate);
        }

        public void onBind(Review r) {
            // Glide shows the provider placeholder while the profile picture loads.
            Glide.with(itemView.getContext()).load(r.getUser().getProfilePicture())
                    .placeholder(R.drawable.placeholder_provider).dontAnimate().into(mImageUser);
            mNameUser.setText(r.getUser().getFirstName());
            mRating.setRating(r.getRating());
            mReview.setText(r.getReview());
            // The date must have three dash-separated parts in year, month, day order; a value of
            // the form Y-M-D is shown as D/M/Y.
            String[] date = r.getDate().split("-");
            mDate.setText(date[2]+"/"+date[1]+"/"+ date[0]);
        }
    }
}
